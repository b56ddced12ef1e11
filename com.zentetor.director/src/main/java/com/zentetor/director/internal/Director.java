/*
 * Plays a media file fragment by fragment and can follow each fragment with spoken text,
 * dictionary readings of its new words, and timed silences, as a run mode describes. A background
 * worker thread (ExecutorWorker) takes fragments from the fragment provider and blocks on DoSync
 * objects. Those are released by a 100 ms timer task (Task) that watches the playback position or
 * counts silence, or by the synthesizer's input-end event. Caller-thread methods move the position
 * through locateFrag, which sets changeFlag so the worker drops its current step and starts on the
 * new fragment. A second timer task (SegTask) drives one-off segment replays. The worker calls the
 * player, synthesizer, dictionary and new-word provider directly, so init and the setters supply
 * them before start.
 */
package com.zentetor.director.internal;

import static com.zentetor.director.DirectorContants.FRAGMENT_AV_ONLY;
import static com.zentetor.director.DirectorContants.FRAGMENT_AV_TEXT;

import com.zentetor.core.INewWordProvider;
import com.zentetor.core.IPosChangeProvider;
import com.zentetor.core.IRunMode;
import com.zentetor.core.IRunModeFragGroup;
import com.zentetor.core.IRunModeGroup;
import com.zentetor.core.IRunModeItem;
import com.zentetor.core.IRunModeLoopGroup;
import com.zentetor.core.IRunModeSubGroup;
import com.zentetor.core.IStateChangeProvider;
import com.zentetor.core.ITextChangeProvider;
import com.zentetor.core.IUser;
import com.zentetor.core.IWordsChangeProvider;
import com.zentetor.core.internal.NewWordProvider;
import com.zentetor.core.internal.PosChangeProvider;
import com.zentetor.core.internal.StateChangeProvider;
import com.zentetor.core.internal.TextChangeProvider;
import com.zentetor.core.internal.UserWord;
import com.zentetor.core.internal.WordFrag;
import com.zentetor.core.internal.WordTrans;
import com.zentetor.core.internal.WordTts;
import com.zentetor.core.internal.WordsChangeProvider;
import com.zentetor.director.IDirector;
import com.zentetor.director.IFragment;
import com.zentetor.director.IFragmentProvider;
import com.zentetor.director.ISegPlayStateChangeProvider;
import com.zentetor.player.IBasicAudio;
import com.zentetor.player.IMediaSeeking;
import com.zentetor.player.IPlayer;
import com.zentetor.player.MediaEvent;
import com.zentetor.player.MediaEventListener;
import com.zentetor.register.Register;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.synthesizer.SynthesizerContants;
import com.zentetor.synthesizer.SynthesizerEvent;
import com.zentetor.synthesizer.SynthesizerEventListener;
import com.zentetor.text.ITextItem;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextModelChangeProvider;
import com.zentetor.text.TextModelChangeProvider;
import com.zentetor.translation.DbDict.DbDict;
import com.zentetor.translation.IDict;
import com.zentetor.utils.RateUtils;
import com.zentetor.utils.TextUtils;
import com.zentetor.utils.VolumeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Most fields are volatile because four threads read and write them: the caller, the worker
 * thread, and the two timer threads.
 */
public final class Director implements IDirector {
	private String directorId;
	
	/**
	 * Voice names are pasted into the synthesizer XML that the worker builds. The rate strings
	 * hold RateUtils output and default to "0" (TTS) or "1" (media) until a setter parses a value.
	 */
	volatile String targetVoice;
	volatile String baseVoice;
	volatile String targetRate = "0";
	volatile String baseRate = "0";
	volatile String avRate = "1";
	
	/**
	 * The requested volumes are kept even while muted, so that unmuting can apply them again.
	 */
	private int volume;
	private int ttsVolume;
	private boolean muted = false;
	/**
	 * Media length taken from the player in setPlayer. It bounds the post-roll window, scales
	 * seekingNormal and feeds the registration check.
	 */
	int mediaDuration=0;
	
	/**
	 * Loop condition of the worker thread; shutdown clears it.
	 */
	volatile boolean running = true;
	/**
	 * Set by the worker as its run method ends; shutdown polls it.
	 */
	volatile boolean finished=false;
	/**
	 * Raised by locateFrag and shutdown to make the worker abandon its current step. While it is
	 * set, Task releases playSync on every tick, and the worker clears it after picking up the new
	 * fragment.
	 */
	public volatile boolean changeFlag=false;
	/**
	 * Set by wordSkip and cleared for each new word. The dict loops test it to move on to the next
	 * word.
	 */
	volatile boolean skipped=false;
	/**
	 * 0 before start, 1 while running, 2 while paused; only setResume and setPause change it
	 * between 1 and 2.
	 */
	volatile int state=0;
	
	volatile TextChangeProvider textChangeProvider=new TextChangeProvider();
	private volatile TextModelChangeProvider textModelChangeProvider = new TextModelChangeProvider();
	volatile WordsChangeProvider wordsChangeProvider=new WordsChangeProvider();
	volatile PosChangeProvider posChangeProvider=new PosChangeProvider();
	volatile StateChangeProvider stateChangeProvider=new StateChangeProvider();
	volatile SegPlayStateChangeProvider segPlayStateChangeProvider=new SegPlayStateChangeProvider();
	
	IUser user;
	private UserWord userWord = UserWord.getDefault();
	/**
	 * Computed once when the class loads. Any value other than 1 enables the fragment limit in
	 * locateFrag and in the worker loop.
	 */
	static int regValid;
	static{
		String regCode = Register.getRegCode();
		if( Register.validateRegCode(regCode) ){
			regValid = 1;
		}else{
			regValid = 0;
		}
	}
	
	//segment play mode, 2 while a segment is being played
	volatile int segMode = 1;
	/**
	 * Media rate saved by prepareSegPlay and restored by setResume when segment mode is left.
	 */
	volatile float playRate = 1;
	
	//seg play
	private volatile int segStart = -1;
	volatile int segEnd = -1;
	
	/**
	 * Item id of the step in progress ("av", "textt", "dict", "sep" or ""). setPause and setResume
	 * use it to decide whether to act on the player or the synthesizer.
	 */
	volatile String currentKind = "";
	
	/**
	 * True once the registration check has blocked a fragment; getStopFlag exposes it.
	 */
	volatile boolean stopFlag = false;
	
	/**
	 * Mode of the current text model, passed with each text item change event; 0 when there is no
	 * model.
	 */
	volatile int textMode=0;

	//additional features
	volatile INewWordProvider newWordProvider;

	/**
	 * Supplies fragments by time: next(t) and previous(t) are called with millisecond-style
	 * positions that come from the player and from fragment start and end times.
	 */
	volatile IFragmentProvider fragmentProvider = new FragmentProvider();
	
	volatile IPlayer player;
	ITextModel textModel;
	volatile ISynthesizer synthesizer;
	volatile IRunMode runMode;
	/**
	 * When true, the worker pauses after each fragment and the no-run-mode path seeks to the
	 * fragment start before playing.
	 */
	volatile boolean stepEnable;
	
	//some task internal use
	volatile boolean pendingResume=false;
	volatile boolean autoPause=false;
	/**
	 * Set while the registration dialog is open, so the worker does not queue a second one.
	 */
	volatile boolean infoedFlag=false;
	
	volatile IDict dict;
	/**
	 * Guards wordTrans, which both the caller thread and the worker fill and read.
	 */
	Object lock = new Object();
	WordTrans wordTrans = new WordTrans();
	
	private Executor executor=new Executor(this);
	
	//control fields for auto process
	volatile IFragment currentFrag = null;
	volatile int startTime=0;
	volatile int endTime=0;
	
	/**
	 * silenceStep is added to the silence counter on each 100 ms Task tick. preRoll and postRoll
	 * widen the playback window before and after a fragment.
	 */
	int silenceStep=100;
	int preRoll=100;
	int postRoll=100;

	/**
	 * playSync is released by Task when playback leaves the window or a silence ends. speakSync is
	 * released by the synthesizer's input-end event. timerSync is only signalled, in shutdown.
	 */
	DoSync playSync = new DoSync();
	DoSync speakSync = new DoSync();
	DoSync timerSync = new DoSync();
	
	/**
	 * Created by Executor.start; locateFrag and the worker write its window fields.
	 */
	Task task = null;
	
	volatile String currentNewWord=null;

	//for AB repeat
	volatile boolean abRepeating = false;
	private volatile boolean bPointSet = false;
	volatile boolean abPaused = false;
	private volatile int aPoint = -1;
	volatile int bPoint = 0;
	
	/**
	 * While true, text, words and position events are not fired, so dragging a seek bar does not
	 * flood listeners.
	 */
	volatile boolean seekFlag = false;
	/**
	 * Browsing histories for getText and getWord. The index is the entry last returned or
	 * recorded, and -1 while the list is empty.
	 */
	private final List textHistory = new ArrayList(20);
	final List wordHistory = new ArrayList(50);
	private int textIndex = -1;
	int wordIndex = -1;
	
	/**
	 * Timer thread that drives SegTask; it is created in start, and close tests it for null to
	 * tell whether start ran.
	 */
	private java.util.Timer timer=null;
	private SegTask segTask = null;

	public Director(String id) {
		directorId = id;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#dispose()
	 */
	@Override
	public final void dispose() {
		close();
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getDict()
	 */
	@Override
	public final IDict getDict() {
		return dict;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getId()
	 */
	@Override
	public final String getId() {
		return directorId;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getPlayer()
	 */
	@Override
	public final IPlayer getPlayer() {
		return player;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getRunMode()
	 */
	@Override
	public final IRunMode getRunMode() {
		return runMode;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getStepEnable()
	 */
	@Override
	public final boolean getStepEnable() {
		return stepEnable;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getSynthesizer()
	 */
	@Override
	public final ISynthesizer getSynthesizer() {
		return synthesizer;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getTextChangeProvider()
	 */
	@Override
	public final ITextChangeProvider getTextChangeProvider() {
		return textChangeProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getTextModelChangeProvider()
	 */
	@Override
	public final ITextModelChangeProvider getTextModelChangeProvider() {
		return textModelChangeProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getPosChangeProvider()
	 */
	@Override
	public final IPosChangeProvider getPosChangeProvider() {
		return posChangeProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getStateChangeProvider()
	 */
	@Override
	public final IStateChangeProvider getStateChangeProvider() {
		return stateChangeProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getSegPlayStateChangeProvider()
	 */
	@Override
	public final ISegPlayStateChangeProvider getSegPlayStateChangeProvider() {
		return segPlayStateChangeProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getTextModel()
	 */
	@Override
	public final ITextModel getTextModel() {
		return textModel;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getWordsChangeProvider()
	 */
	@Override
	public final IWordsChangeProvider getWordsChangeProvider() {
		return wordsChangeProvider;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#init()
	 */
	@Override
	public final void init(){
		setDict(new DbDict());			
		setNewWordProvider( new NewWordProvider() );
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setDict(com.zentetor.translation.IDict)
	 */
	@Override
	public final void setDict(IDict dict) {
		this.dict = dict;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setId(java.lang.String)
	 */
	@Override
	public final void setId(String id) {
		directorId = id;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setPlayer(com.zentetor.player.IPlayer)
	 */
	@Override
	public final void setPlayer(IPlayer player) {
		// Changing the player resets the fragment provider's window to the whole media, from 0 to
		// the reported duration.
		this.player=player;
		
		//set start & end
		if( player != null ){
			fragmentProvider.setStartTime(0);
			mediaDuration=(int) player.getMediaSeeking().getDuration();
			fragmentProvider.setEndTime( mediaDuration );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setRunMode(com.zentetor.core.IRunMode)
	 */
	@Override
	public final void setRunMode(IRunMode runMode) {
		// Re-locating the current fragment restarts it under the new run mode.
		this.runMode=runMode;
		locateFrag(1);
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setStepEnable(boolean)
	 */
	@Override
	public final void setStepEnable(boolean stepEnable) {
		this.stepEnable = stepEnable;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setSynthesizer(com.zentetor.synthesizer.ISynthesizer)
	 */
	@Override
	public final void setSynthesizer(ISynthesizer synthesizer) {
		// Moves the executor's listener to the new synthesizer, so that speakSync is released only
		// by input-end events from the synthesizer in use.
		if( this.synthesizer != null ){
			this.synthesizer.removeSynthesizerEventListener(executor);
		}
		this.synthesizer=synthesizer;
		if( this.synthesizer != null ){
			this.synthesizer.addSynthesizerEventListener(executor);
		}
		this.synthesizer=synthesizer;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setTextModel(com.zentetor.text.ITextModel)
	 */
	@Override
	public final void setTextModel(ITextModel textModel) {
		// The text model change event is fired before the relocation, so listeners see the new
		// model before its first item.
		this.textModel = textModel;
		
		if( textModel != null ){
			textMode=textModel.getMode();
		}else{
			textMode=0;
		}
		fragmentProvider.setTextModel(textModel);

		textModelChangeProvider.fireModelChange(textModel, 0);
		
		locateFrag(1);
	}
	
	public final INewWordProvider getNewWordProvider(){
		return newWordProvider;		
	}
	
	public final void setNewWordProvider( INewWordProvider newWordProvider ){
		// New-word providers are registered as word state listeners on the shared UserWord
		// instance. The old one is removed first, so a replaced provider stops receiving updates;
		// close passes null to detach.
		if( this.newWordProvider != null ){
			UserWord.getDefault().getWordStateProvider().removeWordStateListener( this.newWordProvider );
		}
		this.newWordProvider = newWordProvider;
		if( this.newWordProvider != null ){
			UserWord.getDefault().getWordStateProvider().addWordStateListener( newWordProvider );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#close()
	 */
	@Override
	public final void close() {
		// pause(PAUSE_PURGE) cancels speech rather than holding it. shutdown blocks until the worker exits;
		// a director that never started has no worker or timers to stop. The null events afterwards
		// clear listeners. An exception at any step skips the rest without reporting.
		try{
			pause( PAUSE_PURGE );
			// timer is non-null only after start, so a director that never started skips the
			// worker shutdown.
			if(timer != null){
				executor.shutdown();		
				timer.cancel();
			}
			
			textChangeProvider.fireItemChange(null, 0, -1);
			textModelChangeProvider.fireModelChange(null, 0);		
			wordsChangeProvider.fireWordsChange(null, null, 0);
			
			if(player != null){
				player.getPlayerManager().destroyPlayer(player.getPlayerId());
			}
			
			if(synthesizer != null){
				synthesizer.getSynthesizerManager().destroySynthesizer(synthesizer.getSynthesizerId());
			}
			
			setNewWordProvider(null);
		}catch(Exception e){
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#pause(int)
	 */
	@Override
	public final void pause(int pauseFlag) {
		// Before start the worker does not exist and the call has no effect; the exception it
		// raises is discarded.
		try{
			executor.pause(pauseFlag);
		}catch(Exception e){
		}

	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#resume()
	 */
	@Override
	public final void resume() {
		try{
			executor.resume();
		}catch(Exception e){
		}
	}
	
	@Override
	public final void start(){
		try{
			// Executor.start must run first because it creates the Task that locateFrag and the
			// worker use. The segment timer is a daemon thread ticking every 100 ms.
			executor.start();
			
			//schedule segPlay
			timer = new java.util.Timer(true);
			segTask = new SegTask(this);
			timer.schedule(segTask, 0, 100);
		}catch(Exception e){
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getState()
	 */
	@Override
	public final int getState(){
		return state;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#seeking(int)
	 */
	@Override
	public final void seeking(int value){
		// Placing the value in endTime makes locateFrag(2) pick the fragment that
		// fragmentProvider.next(value) returns.
		try{
			endTime=value;
			locateFrag(2);
		}catch(Exception e){
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#seekingNormal(int)
	 */
	@Override
	public final void seekingNormal(int value){
		try{
			int p = 0;
			if( player != null){
				// value is read as thousandths of the media length. For example, 250 with a
				// duration of 120000 gives 30000. Without a player the position is 0.
				p = (int)(value/1000.0*mediaDuration);
			}
			endTime = p;
			locateFrag(2);
		}catch(Exception e){
		}
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setAPoint(int)
	 */
	@Override
	public final void setAPoint(int aPoint) {
		// A new A point cancels any running repeat and discards the B point.
		abRepeating = false;
		bPointSet = false;
		this.aPoint = aPoint;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setBPoint(int)
	 */
	@Override
	public final void setBPoint(int bPoint) {
		// The points are kept ordered. A at 5000 then B at 3000 gives A = 3000 and B = 5000. B is
		// ignored until an A point exists.
		if( aPoint == -1 ){
			return;
		}
		if( bPoint >= aPoint ){
			this.bPoint = bPoint;
		}else{
			this.bPoint = aPoint;
			this.aPoint = bPoint;
		}
		
		bPointSet = true;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#abRepeat()
	 */
	@Override
	public final void abRepeat() {
		if( !bPointSet ){
			return;
		}
		// Playback starts preRoll before A, clamped at 0. Task pauses it once the position reaches
		// bPoint.
		int startPos = aPoint-preRoll;
		if( startPos  < 0 ){
			startPos = 0;
		}
		seeking( startPos );
		
		resume();
		
		abRepeating = true;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#nextFrag()
	 */
	@Override
	public final void nextFrag(){
		locateFrag(2);
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#preFrag()
	 */
	@Override
	public final void preFrag(){
		locateFrag(0);
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#curFrag()
	 */
	@Override
	public final void curFrag(){
		locateFrag(1);
	}

	// locFlag: 0 previous, 1 current, 2 next fragment
	private void locateFrag(int locFlag){
		// Remembers whether the current pause was made by the director itself (step end, A-B end,
		// segment play), so that playback can resume at the new place. All these markers are then
		// cleared.
		try{
			boolean doResume = false;
			if( pendingResume ||abPaused ||autoPause ){
				doResume = true;
			}
			
			pendingResume = false;
			abRepeating = false;
			abPaused = false;
			autoPause = false;
			
			// Set before currentFrag changes so the worker, on its next check, drops its step and
			// uses this fragment instead of fetching one.
			changeFlag=true;
			if(locFlag==0){
				// At the start of the media there is no previous fragment, so the first one
				// returned by next(0) is used.
				currentFrag = fragmentProvider.previous(startTime);
				if( currentFrag == null ){
					currentFrag = fragmentProvider.next(0);
				}
			}
			if(locFlag==1){
				currentFrag = fragmentProvider.next(startTime);
			}
			if(locFlag==2){
				currentFrag = fragmentProvider.next(endTime);
			}
			
			if( currentFrag != null ){
				startTime = currentFrag.getStartTime();
				endTime = currentFrag.getEndTime();
			}else{
				// Past the last fragment, startTime moves to the old endTime so the seek below
				// goes there.
				if( locFlag == 2 ){
					startTime = endTime;
				}
			}
			
			synthesizer.cancel();
			
			// For example, a startTime of 50 with a preRoll of 100 gives a seek to 0.
			int startPos = startTime-preRoll;
			if( startPos  < 0 ){
				startPos = 0;
			}	
			player.getMediaSeeking().setCurrentPosition( startPos );
			
			// Resets Task's window to the new fragment before playback continues.
			task.start=startTime;
			task.end=endTime;
			task.length=0;
			
			posChangeProvider.firePosChange(startTime);
			
			if(!seekFlag){
				if( currentFrag != null ){
					ITextItem item=currentFrag.getTextItem();
					
					if(item==null){
						textChangeProvider.fireItemChange(null, 0, currentFrag.getStartTime());
						wordsChangeProvider.fireWordsChange(null, null,0);						
					}
					
					if(item!=null){
						textChangeProvider.fireItemChange(item, textMode, currentFrag.getStartTime());
						recordTextItem(item);
						
						// For each new word, a dictionary entry is turned into display XSLT. Words
						// without an entry get a minimal wordblock carrying only the word and its
						// category. The words and their XSLT go out together in one event, at
						// matching indexes.
						String[] newWords = newWordProvider.getNewWords(item);
						if( newWords != null ){
							List xslts = new ArrayList();
							for( String word: newWords){
								String xslt = null;
								String xml = dict.getWordXml(word);
								if( xml != null ){
									synchronized(lock){
										wordTrans.setXml( xml );
										xslt = wordTrans.getXslt();
									}
								}else{
									synchronized(lock){
										int category = dict.getCategory(word);
										StringBuffer tempXml = new StringBuffer();
										tempXml.append("<wordblock><worditem>").append(word).append("</worditem>");
										tempXml.append("<category>").append(category).append("</category></wordblock>");
										wordTrans.setXml( tempXml.toString() );
										xslt = wordTrans.getXslt();
									}
								}
								xslts.add( xslt );
							}
							wordsChangeProvider.fireWordsChange(newWords,  (String[])xslts.toArray( new String[0] ) ,0);
						}else{
							wordsChangeProvider.fireWordsChange(null, null,0);								
						}
					}					
				}
			}
			
			//try block
			if( currentFrag != null ){
				int fragStart = currentFrag.getStartTime();
				ITextItem item1=currentFrag.getTextItem();
				
				// Without a valid registration, a fragment is dropped when its start is past one
				// third of the media, or its text index is past one third of the model. For
				// example, with a duration of 90000 a start of 31000 gives 93000 > 90000. The same
				// check is repeated in the worker loop.
				if( regValid != 1 ){
					stopFlag = false;
					try{
						boolean tryFlag = false;
						
						if( fragStart*3 > mediaDuration ){
							tryFlag = true;
						}
						
						if( item1 != null && item1.getIndex()*3 > textModel.size() ){
							tryFlag = true;
						}
						
						if( tryFlag ){					
							currentFrag = null;
							stopFlag = true;
						}
					}catch(Exception e){
						currentFrag = null;
						stopFlag = true;
					}
				}
			}
			
			// Resumes only pauses the director made itself, so a pause the user made stays in
			// place.
			if( doResume ){
				resume();
			}
		}catch(Exception e){
		}
	}
		
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#wordKnown()
	 */
	@Override
	public final void wordKnown(){
		try{
			// Only words longer than one character are marked known before skipping.
			if( currentNewWord != null && currentNewWord.length() > 1 ){
				this.userWord.setKnownWord( currentNewWord, true );
			}
			wordSkip();
		}catch(Exception e){
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#wordSkip()
	 */
	@Override
	public final void wordSkip(){
		try{
			// Skipping works only while running and while Task is in kind 4 (word group speech) or
			// kind 2 (silence). Cancelling stops word speech at once, while a silence ends on
			// Task's next tick.
			if (state != 1 ) {
				return;
			}
			
			if( task.taskKind != 4 && task.taskKind != 2 ){
				return;
			}

			skipped=true;
			if( task.taskKind == 4 ){
				synthesizer.cancel();
			}
		}catch(Exception e){
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setVolume(int, int)
	 */
	@Override
	public final void setVolume(int volume, int ttsVolume){
		this.volume = volume;
		this.ttsVolume = ttsVolume;
		
		// Values are always stored but only applied when not muted, so setMute(false) later
		// restores them.
		if( !muted ){
			IBasicAudio au;
			if( player != null ){
				au = player.getBasicAudio();
				if( au != null ){
					au.putVolume( VolumeUtils.getDsVolume( this.volume ) );
				}
			}
			if( synthesizer != null ){
				synthesizer.setVolume( this.ttsVolume );
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setMute(boolean)
	 */
	@Override
	public final void setMute(boolean mute){
		this.muted = mute;
		IBasicAudio au;
		
		if( muted ){
			if( player != null ){
				au = player.getBasicAudio();
				if( au != null ){
					// -10000 is the player level used for silence; unmuting converts the stored
					// volume again through VolumeUtils.
					au.putVolume( -10000 );
				}
			}
			if( synthesizer != null ){
				synthesizer.setVolume( 0 );
			}
		}
		
		if( !muted ){
			if( player != null ){
				au = player.getBasicAudio();
				if( au != null ){
					au.putVolume( VolumeUtils.getDsVolume( this.volume ) );
				}
			}
			if( synthesizer != null ){
				synthesizer.setVolume( this.ttsVolume );
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setAvRate(java.lang.String)
	 */
	@Override
	public final void setAvRate(String avRate) {
		// A value that is not an integer leaves the rate at "1". The string is parsed to a float
		// before it is handed to the player.
		this.avRate="1";
		try{
			this.avRate=RateUtils.getAvRate(Integer.parseInt(avRate));
		}catch(NumberFormatException e){
		}
		IMediaSeeking ms;
		if( player != null ){
			ms = player.getMediaSeeking();
			if( ms != null ){
				ms.setRate( Float.parseFloat(this.avRate) );
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setBaseRate(java.lang.String)
	 */
	@Override
	public final void setBaseRate(String baseRate) {
		// A non-numeric value resets the base TTS rate to "0".
		this.baseRate="0";
		try{
			this.baseRate=RateUtils.getTtsRate(Integer.parseInt(baseRate));
		}catch(NumberFormatException e){
		}
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setBaseVoice(java.lang.String)
	 */
	@Override
	public final void setBaseVoice(String baseVoice){
		this.baseVoice=baseVoice;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setTargetRate(java.lang.String)
	 */
	@Override
	public final void setTargetRate(String targetRate) {
		// A non-numeric value resets the target TTS rate to "0".
		this.targetRate="0";
		try{
			this.targetRate=RateUtils.getTtsRate(Integer.parseInt(targetRate));
		}catch(NumberFormatException e){
		}
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setTargetVoice(java.lang.String)
	 */
	@Override
	public final void setTargetVoice(String targetVoice) {
		this.targetVoice=targetVoice;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setUser(com.zentetor.core.IUser)
	 */
	@Override
	public final void setUser(IUser user){
		this.user=user;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getText(int)
	 */
	@Override
	public final ITextItem getText(int flag){
		// Moves through the history and returns the entry at the new index. For example, with 3
		// entries and the index at 2, TEXT_PRE returns entry 1. At either end the edge entry is
		// returned again and the index does not move, and any other flag gives null.
		int size = textHistory.size();
		
		if( size < 1 ){
			return null;
		}
		
		if( flag == TEXT_PRE ){
			int preIndex = textIndex - 1;
			if( preIndex > -1){
				textIndex = preIndex;
				return (ITextItem)textHistory.get( preIndex );
			}else{
				return (ITextItem)textHistory.get( 0 );
			}
		}
		
		if( flag == TEXT_NEXT){
			int nextIndex = textIndex+1;
			if( nextIndex < size ){
				textIndex = nextIndex;
				return (ITextItem)textHistory.get( nextIndex );
			}
			if( nextIndex == size ){
				return (ITextItem)textHistory.get( textIndex );
			}
		}
		return null;
	}

	/**
	 * Consecutive duplicates are ignored. The oldest entry is removed only when the size is
	 * already above 20 before adding, so the list holds at most 21 items. Each new entry moves the
	 * index to the end.
	 */
	void recordTextItem(ITextItem item){
		int limit = 20;
		if( item == null ){
			return;
		}
		
		int size = textHistory.size();
		
		if( size == 0 ){
			textHistory.add( item );
			textIndex = 0;
		}else{
			if( size > 0 ){
				ITextItem last = (ITextItem)textHistory.get( size-1 );
				if( !last.equals( item ) ){
					if( size > limit  ){
						textHistory.remove( 0 );
					}
					textHistory.add( item );
					textIndex = textHistory.size()-1;
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getWord(int)
	 */
	@Override
	public final String getWord(int flag){
		// Same navigation as getText, over the word history.
		int size= wordHistory.size();

		if( size < 1 ){
			return null;
		}
		
		if( flag == WORD_PRE ){
			int preIndex = wordIndex - 1;
			if( preIndex > -1){
				wordIndex = preIndex;
				return (String)wordHistory.get( preIndex );
			}else{
				return (String)wordHistory.get( 0 );
			}
		}
		
		if( flag == WORD_NEXT){
			int nextIndex = wordIndex+1;
			if( nextIndex < size ){
				wordIndex = nextIndex;
				return (String)wordHistory.get( nextIndex );
			}
			if( nextIndex == size ){
				return (String)wordHistory.get( wordIndex );
			}
		}
		return null;
	}

	/**
	 * Empty words and repeats of the last word are ignored. As with text items, trimming starts
	 * only above the limit, so at most 51 words are kept.
	 */
	void recordWord(String word){
		int limit = 50;
		if( word == null || word.length() == 0 ){
			return;
		}
		
		int size = wordHistory.size();
		
		if( size == 0 ){
			wordHistory.add( word );
			wordIndex = 0;
		}else{
			if( size > 0 ){
				String last = (String)wordHistory.get( size-1 );
				if( !last.equals( word ) ){
					if( size > limit  ){
						wordHistory.remove( 0 );
					}
					wordHistory.add( word );
					wordIndex = wordHistory.size()-1;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#prepareSegPlay(int)
	 */
	@Override
	public final void prepareSegPlay(int prepareMode){
		// The first segment request pauses normal playback and marks autoPause so a later
		// relocation resumes it. The rate is saved for setResume to restore. For example, start
		// 1000 and end 4000 with 100 ms rolls give a segment of 900 to 4100, capped at the media
		// length.
		if( segMode == 1 ){
			pause(PAUSE_NORMAL);
			autoPause = true;
		}
		playRate = player.getMediaSeeking().getRate();
		
		int startPos = startTime-preRoll;
		if( startPos  < 0 ){
			startPos = 0;
		}	
		int endPos = endTime+postRoll;
		if( endPos > mediaDuration ){
			endPos = mediaDuration;
		}	
		

		segStart = startPos;
		segEnd = endPos;
		
		// Mode 1 plays the segment at the configured media rate; any other mode keeps the rate
		// already set.
		if( prepareMode == 1 ){
			player.getMediaSeeking().setRate( Float.parseFloat(avRate) );
		}
		
		player.getMediaSeeking().setCurrentPosition( segStart );
		
		segMode = 2;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#segPlay()
	 */
	@Override
	public final void segPlay(){
		// SegTask pauses the player again once the position reaches segEnd.
		player.getMediaControl().run();		
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#segStop()
	 */
	@Override
	public final void segStop(){
		player.getMediaControl().pause();		
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setSeekFlag(boolean)
	 */
	@Override
	public final void setSeekFlag(boolean seekFlag) {
		// Clearing the flag re-fires the current fragment's text and new words, which locateFrag
		// and the worker skipped while seeking.
		this.seekFlag = seekFlag;
		
		if(!seekFlag){
			if( currentFrag != null ){
				ITextItem item=currentFrag.getTextItem();
				
				if(item==null){
					textChangeProvider.fireItemChange(null, 0, currentFrag.getStartTime());
					wordsChangeProvider.fireWordsChange(null, null, 0);	
				}
				
				if(item!=null){
					textChangeProvider.fireItemChange(item, textMode, currentFrag.getStartTime());
					recordTextItem(item);
					
					String[] newWords = newWordProvider.getNewWords(item);
					if( newWords != null ){
						List xslts = new ArrayList();
						for( String word: newWords){
							String xslt = null;
							String xml = dict.getWordXml(word);
							if( xml != null ){
								synchronized(lock){
									wordTrans.setXml( xml );
									xslt = wordTrans.getXslt();
								}
							}else{
								synchronized(lock){
									int category = dict.getCategory(word);
									StringBuffer tempXml = new StringBuffer();
									tempXml.append("<wordblock><worditem>").append(word).append("</worditem>");
									tempXml.append("<category>").append(category).append("</category></wordblock>");
									wordTrans.setXml( tempXml.toString() );
									xslt = wordTrans.getXslt();
								}
							}
							xslts.add( xslt );
						}
						wordsChangeProvider.fireWordsChange(newWords,  (String[])xslts.toArray( new String[0] ) , 0);
					}else{
						wordsChangeProvider.fireWordsChange(null,  null , 0);
					}
				}					
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getStopFlag()
	 */
	@Override
	public final boolean getStopFlag(){
		return stopFlag;
	}

	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setAutoPause(boolean)
	 */
	@Override
	public final void setAutoPause(boolean autoPause){
		this.autoPause = autoPause;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#getInfoedFlag()
	 */
	@Override
	public final boolean getInfoedFlag(){
		return infoedFlag;
	}
	
	/* (non-Javadoc)
	 * @see com.zentetor.director.IDirector#setInfoedFlag(boolean)
	 */
	@Override
	public final void setInfoedFlag(boolean infoedFlag){
		this.infoedFlag = infoedFlag;
	}

	/**
	 * Hand-off between the worker and its signallers. waitForDone first clears the signal, so only
	 * done calls made after the wait begins release it. Interrupts are ignored and the wait
	 * continues.
	 */
	static final class DoSync {
		private boolean signaled = false;
		public synchronized void done(){
			signaled = true;
			notifyAll();
		}
	
		public synchronized void waitForDone(){
			signaled = false;
		
			while( !signaled ){
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Runs every 100 ms. Phase 0 (before the first resume) and phase 2 (paused) do nothing, so
	 * playback checks and silence counting stop while paused. tick starts at 9, so the first
	 * active tick fires a position event, and after that every tenth one does.
	 */
	static final class Task extends TimerTask
	{
		private Director director;
		private int phase = 0;
		private int tick=9;
		public volatile int taskKind = 0;
		public volatile int start = -1;
		public volatile int length = -1;
		public volatile int end = -1;
		public volatile int pos = -1;
		Task( Director director ){
			this.director=director;
		}
		public void setPause(){
			phase = 2;
		}
		public void setResume(){
			phase = 1;
		}

		@Override
		public void run(){
			if( phase == 1 ){
				// A pending relocation releases any wait the worker is in, so it can pick up the
				// new fragment.
				if( director.changeFlag ){
					director.playSync.done();
					return;
				}
				try{
					pos = (int)director.player.getMediaSeeking().getCurrentPosition();
					tick++;

					if( tick == 10 ){
						tick = 0;
						if( !director.seekFlag ){
							director.posChangeProvider.firePosChange(pos);
						}
					}
				}catch(Exception e){
				}

				// task kinds: 1 av playing, 2 silence
				if( taskKind == 1 ){
					try{
						if( director.abRepeating ){
							if( pos >= director.bPoint ){
								director.pause( PAUSE_NORMAL );
								director.abPaused = true;
							}
						}

						// The playback window is [start - preRoll, end + postRoll), clamped to 0
						// and the media length. With neither stepping nor a run mode, the postRoll
						// is dropped. A position outside the window, including a seek before it,
						// ends the wait.
						int startPos = start-director.preRoll; 
						if(startPos  < 0 ){
							startPos = 0;
						}	
					
						int endPos = end+director.postRoll;
						if( !director.stepEnable ){
							if( director.runMode == null ){
								endPos = end;
							}
						}
						if( endPos > director.mediaDuration ){
							endPos = director.mediaDuration;
						}	

						if(pos < endPos && pos >= startPos){
						}else{
							director.playSync.done();
							return;
						}
					}catch(Exception e){
					}
				}

				if( taskKind==2 ){
					if( director.skipped ){
						director.playSync.done();
						return;
					}

					// For example, a 2-second silence has end 2000. With a step of 100, length
					// reaches 2100 on the 21st tick and the wait ends. A skip ends it on the next
					// tick.
					length += director.silenceStep;					
					if(start + length > end){
						director.playSync.done();
						return;
					}
				}
			}
		}
	}

	/**
	 * Polls only while a segment is prepared (segMode 2). At segEnd it pauses the player, leaves
	 * segment mode and fires state 2 to the segment listeners. It does not restore the saved rate;
	 * setResume does.
	 */
	static final class SegTask extends TimerTask
	{
		private Director director;
		private int tick=9;
		private int lastPos= -1;
		SegTask( Director director ){
			this.director=director;
		}
		@Override
		public final void run(){
			if( director.segMode == 2 ){
				try{
					lastPos = (int)director.player.getMediaSeeking().getCurrentPosition();
					if( lastPos >= director.segEnd ){
						director.segMode = 1;
						director.player.getMediaControl().pause();
						// Resetting tick to 9 makes the first poll of the next segment fire a
						// position event.
						tick=9;
						director.segPlayStateChangeProvider.fireStateChange(2);
						return;
					}
					tick++;
					if( tick == 10 ){
						tick = 0;
						if( director.seekFlag ){
							return;
						}
						director.posChangeProvider.firePosChange(lastPos);
					}
				}catch(Exception e){
				}
			}
		}
	
	}

	/**
	 * Owns the worker thread and the Task timer, and listens for synthesizer events so that the
	 * end of speech input releases speakSync.
	 */
	static final class Executor implements MediaEventListener, SynthesizerEventListener
	{

		final Director director;
		private Timer timer;
		private ExecutorWorker worker;
		/**
		 * Type of the run-mode group and kind of the loop group the worker is walking.
		 */
		String groupType;
		String groupKind;

		Executor(Director director) {
			this.director = director;
			timer = null;
			worker = null;
		}

		/**
		 * Releases every wait and sets state 1, so the worker's pause loops exit too. Because a
		 * signal sent before a wait starts is lost, the signals are repeated every 100 ms until
		 * the worker reports finished.
		 */
		final void shutdown(){
			director.running=false;
			director.playSync.done();
			director.speakSync.done();
			director.timerSync.done();
			timer.cancel();
			director.changeFlag=true;
			director.state=1;
			while(!director.finished){
				director.playSync.done();
				director.speakSync.done();
				director.timerSync.done();
				try{
					Thread.sleep(100);
				}catch (InterruptedException e) {
				}
			}
		}

		/**
		 * The Task must exist before the worker starts, because both the worker and setResume use
		 * it. setResume moves state from 0 to 1 and Task to phase 1, so the worker starts running
		 * at once.
		 */
		final void start(){
			timer = new Timer(true);
			director.task = new Task(director);
			worker = new ExecutorWorker(this);
		
			timer.schedule(director.task, 0, 100);
		
			worker.setResume();
			worker.start();
		}

		final void pause(int pauseFlag){
			worker.setPause(pauseFlag);
		}
		final void resume(){
			worker.setResume();
		}
		public final void handleMediaEvent(MediaEvent event){
		}


		/**
		 * Speech for "textt" items and word groups waits on this input-end event.
		 */
		public final void handleSynthesizerEvent(SynthesizerEvent event){
			if( event.eventCode == SynthesizerContants.EVENT_INPUTEND ){
				director.speakSync.done();
			}
		}


		/**
		 * Worker thread that runs the fragment loop. It also holds the pause and resume logic,
		 * which caller threads invoke through Executor.
		 */
		static final class ExecutorWorker extends Thread
		{
			final Executor executor;

			ExecutorWorker(Executor executor){
				this.executor = executor;
			}

			/**
			 * Builds synthesizer XML for one new word from its WordTts fragments, shaped by the
			 * items of a run-mode fragment group. Word fragments use targetVoice: each word item
			 * says the word count times at the item's rate (0 means targetRate), then spell items
			 * follow with the spelled form. Example: count 2 for a word gives "<rate speed =
			 * 'r'>cat ; cat ; </rate>". Fragments tagged "explains" use baseVoice and baseRate.
			 * Other tags add nothing.
			 */
			private String buildWordGroupXml( WordTts wordTts, IRunModeFragGroup fragGroup ){
				List wordFrags = wordTts.getFrags();
				boolean hasSpell = true;
				boolean hasWord = true;
				if( fragGroup.getItems("spell").isEmpty() ){
					hasSpell = false;
				}
				if( fragGroup.getItems("worditem").isEmpty() ){
					hasWord = false;
				}

				StringBuilder voiceBuffer = new StringBuilder();

				for( Iterator it = wordFrags.iterator(); it.hasNext(); ){
					WordFrag wordFrag = (WordFrag)it.next();
					String wordText = null;
					String tagName = wordFrag.getTag();
					String text = wordFrag.getText();
					List items = new ArrayList();	
					// With no word items in the group, a word fragment falls back to the spell
					// items, so only the spelling is spoken.
					if( tagName.equalsIgnoreCase("worditem") && !hasWord ){
						if( hasSpell ){
							items = fragGroup.getItems("spell");
						}
					}else{
						items = fragGroup.getItems(tagName);
					}
					if( !items.isEmpty() ){
						if( tagName.equalsIgnoreCase("worditem") ){
							StringBuilder xml = new StringBuilder();
							if( hasWord ){
								for( Iterator it1 = items.iterator(); it1.hasNext(); ){
									IRunModeItem item = (IRunModeItem)it1.next();
									StringBuilder content = new StringBuilder();
									String rate = RateUtils.getTtsRate( item.getRate() );
									int count = item.getCount();
									if( item.getRate() == 0 ){
										rate = executor.director.targetRate;
									}
									while( count > 0 ){
										content.append( text + " ; ");
										count--;
									}
									String silence = "";
									int silenceTime = item.getSilence();
									if( silenceTime > 0 ){
										// Run-mode silences are given in seconds and written in
										// milliseconds; for example, 2 becomes msec='2000'.
										silence = "<silence msec='" + silenceTime * 1000 + "'/>";
									}
									xml.append("<rate speed = '" + rate + "'>" + content + "</rate>");
									xml.append(silence);
								}
								if( hasSpell ){
									wordText = executor.director.newWordProvider.getNormalizer().getSpell(text);
									items = fragGroup.getItems("spell");
									for( Iterator it1 = items.iterator(); it1.hasNext(); ){
										IRunModeItem item = (IRunModeItem)it1.next();
										StringBuilder content = new StringBuilder();
										String rate = RateUtils.getTtsRate( item.getRate() );
										int count = item.getCount();
										if( item.getRate() == 0 ){
											rate = executor.director.targetRate;
										}
										while( count > 0 ){
											// Each spelling repetition is followed by one second
											// of silence inside the spell element.
											content.append( wordText + "<silence msec='1000'/>");
											count--;
										}
										String silence = "";
										int silenceTime = item.getSilence();
										if( silenceTime > 0 ){
											silence = "<silence msec='" + silenceTime * 1000 + "'/>";
										}
										xml.append("<rate speed = '" + rate + "'>" + "<spell>" + content + "</spell>" + "</rate>");
										xml.append(silence);
									}
								}
							}else if( hasSpell ){
								wordText = executor.director.newWordProvider.getNormalizer().getSpell(text);
								for( Iterator it1 = items.iterator(); it1.hasNext(); ){
									IRunModeItem item = (IRunModeItem)it1.next();
									StringBuilder content = new StringBuilder();
									String rate = RateUtils.getTtsRate( item.getRate() );
									int count = item.getCount();
									if( item.getRate() == 0 ){
										rate = executor.director.targetRate;
									}
									while( count > 0 ){
										content.append( wordText + "<silence msec='1000'/>");
										count--;
									}
									String silence = "";
									int silenceTime = item.getSilence();
									if( silenceTime > 0 ){
										silence = "<silence msec='" + silenceTime * 1000 + "'/>";
									}
									xml.append("<rate speed = '" + rate + "'>" + "<spell>" + content + "</spell>" + "</rate>");
									xml.append(silence);
								}
							}
							String wordVoice = "<voice optional = 'name = " + executor.director.targetVoice + "'>" + xml + "</voice>";
							voiceBuffer.append(wordVoice);
						}
						if( tagName.equalsIgnoreCase("explains") ){
							StringBuilder xml = new StringBuilder();
							for( Iterator it1 = items.iterator(); it1.hasNext(); ){
								IRunModeItem item = (IRunModeItem)it1.next();
								StringBuilder content = new StringBuilder();
								String rate = RateUtils.getTtsRate( item.getRate() );
								int count = item.getCount();
								if( item.getRate() == 0 ){
									rate = executor.director.baseRate;
								}
								while( count > 0 ){
									content.append( text + " ; ");
									count--;
								}
								String silence = "";
								int silenceTime = item.getSilence();
								if( silenceTime > 0 ){
									silence = "<silence msec='" + silenceTime * 1000 + "'/>";
								}
								xml.append("<rate speed = '" + rate + "'>" + content + "</rate>");
								xml.append(silence);
							}
							String explainVoice = "<voice optional = 'name = " + executor.director.baseVoice + "'>" + xml + "</voice>";
							voiceBuffer.append(explainVoice);
						}
					}
				}

				return voiceBuffer.toString();
			}

			/**
			 * Builds XML for speaking a fragment's text. Only item id "textt" produces any output;
			 * it uses targetVoice and target text 0, trimmed and XML-escaped. The item's rate
			 * value is converted through RateUtils, and 0 falls back to targetRate. Null or blank
			 * text returns null, so the caller speaks nothing. A count of 0 leaves only the
			 * optional silence inside the rate element.
			 */
			private String buildTextItemXml( ITextItem item, IRunModeItem runModeItem ){
				String itemId = "textt";
				String voice = null;
				String itemText = null;
				String rate = null;
				int count = 0;
				int silenceTime = 0;

				if( runModeItem != null ){
					itemId = runModeItem.getItemId();
					silenceTime = runModeItem.getRate();	
					count = runModeItem.getCount();
					rate = RateUtils.getTtsRate(silenceTime);
				}
				if( itemId.equalsIgnoreCase("textt") ){
					voice = executor.director.targetVoice;
					if( silenceTime == 0 ){
						rate = executor.director.targetRate;
					}
					itemText = item.getTargetText(0) ;
				}

				if( itemText == null ){
					return null;
				}
				itemText = TextUtils.escapeXml(itemText.trim());
				if( itemText.length() < 1 ){
					return null;
				}
		
				StringBuilder textBuffer = new StringBuilder();
				String silence = "";
				while( count > 0 ){
					textBuffer.append( itemText + " ; ");
					count--;
				}
				silenceTime = runModeItem.getSilence();
				if( silenceTime > 0 ){
					silence = "<silence msec='" + silenceTime * 1000 + "'/>";
				}
				textBuffer.append(silence);
				return "<voice optional = 'name = " + voice + "'>" + "<rate speed = '" + rate + "'>" + textBuffer + "</rate>" + "</voice>";
			}

			/**
			 * Already paused means nothing to do. Pausing Task freezes position checks and silence
			 * counting. The player is paused only for "av" steps, and speech is held
			 * (PAUSE_NORMAL) or dropped (PAUSE_PURGE) only for "textt" and "dict".
			 */
			public final void setPause(int pauseFlag){
				if(executor.director.state==2){
					return;
				}

				synchronized (this) {
					executor.director.task.setPause();
					if( executor.director.currentKind.equalsIgnoreCase("av") ){
						executor.director.player.getMediaControl().pause();
					}
					if( executor.director.currentKind.equalsIgnoreCase("textt") || executor.director.currentKind.equalsIgnoreCase("dict") ){
						if(pauseFlag == PAUSE_NORMAL){
							executor.director.synthesizer.pause();
						}
						if(pauseFlag == PAUSE_PURGE){
							executor.director.synthesizer.cancel();
						}
					}
				}
				executor.director.state=2;
				executor.director.stateChangeProvider.fireStateChange(2);
			}

			/**
			 * The segment and self-pause markers are cleared even when already running, so a
			 * resume always leaves segment mode at the saved rate.
			 */
			public final void setResume(){
				if(executor.director.segMode ==2){
					executor.director.segMode=1;
					executor.director.player.getMediaSeeking().setRate( executor.director.playRate );
				}

				if( executor.director.abPaused ){
					executor.director.abPaused = false;
					executor.director.abRepeating = false;
				}
				if( executor.director.pendingResume ){
					executor.director.pendingResume = false;
				}
				if( executor.director.autoPause ){
					executor.director.autoPause = false;
				}
				if(executor.director.state==1){
					return;
				}

				synchronized(this){
					if( executor.director.currentKind.equalsIgnoreCase("textt") || executor.director.currentKind.equalsIgnoreCase("dict") ){
						executor.director.synthesizer.resume();
					}

					// With a relocation pending, the player is not restarted here because the
					// worker will seek and run it for the new fragment.
					if( !executor.director.changeFlag ){
						if( executor.director.currentKind.equalsIgnoreCase("av") ){
							executor.director.player.getMediaControl().run();
						}				
					}
					executor.director.task.setResume();
				}
				executor.director.state=1;
				executor.director.stateChangeProvider.fireStateChange(1);
			}

			@Override
			public final void run(){
				// Each pass handles one fragment: pick it, publish its text and words, play it
				// under the run mode, then optionally pause.
				mainLoop : while( executor.director.running ){
					// While paused the worker sleeps in 100 ms steps and does not advance.
					if( executor.director.state != 1 ){
						try{
							Thread.sleep(100);
						}catch (InterruptedException e) {
						}
						continue;
					}
					// Without a relocation the next fragment follows the previous endTime. After a
					// relocation, locateFrag has already chosen currentFrag.
					if( !executor.director.changeFlag ){
						while( executor.director.state != 1 ){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
						}
						executor.director.currentFrag = executor.director.fragmentProvider.next(executor.director.endTime);
					}
					executor.director.changeFlag=false;

					//try block
					if( executor.director.currentFrag != null ){
						int fragStart = executor.director.currentFrag.getStartTime();
						ITextItem item1=executor.director.currentFrag.getTextItem();

						if( Director.regValid != 1 ){
							boolean tryFlag = false;
							executor.director.stopFlag = false;
							try{
								if( fragStart*3 > executor.director.mediaDuration ){
									tryFlag = true;
								}

								if( item1 != null && item1.getIndex()*3 > executor.director.textModel.size() ){
									tryFlag = true;
								}

								if( tryFlag ){					
									executor.director.currentFrag = null;
									executor.director.stopFlag = true;
								}
							}catch(Exception e){
								executor.director.currentFrag = null;
								executor.director.stopFlag = true;
								tryFlag = true;
							}

							// The registration pause uses flag 1, and the message box is shown on
							// the SWT display thread through asyncExec. infoedFlag keeps a second
							// box from opening while one is shown.
							if( tryFlag ){
								setPause(1);

								try{
									Display.getDefault().asyncExec(new Runnable(){
										public void run(){
											try{
												if( executor.director.infoedFlag ){
													return;
												}
												executor.director.infoedFlag = true;
												MessageDialog.openInformation( null, Messages.getString("Director.TryMsgDlg_Title"), Messages.getString("Director.TryMsgDlg_Message"));
												executor.director.infoedFlag = false;
											}catch(Exception e1){
											}
										}
									});
								}catch(Exception e1){}
							}
						}
					}

					// No fragment (end of media, or blocked) makes the worker idle in 100 ms steps
					// until a relocation supplies one.
					if( executor.director.currentFrag == null ){
						try{
							Thread.sleep(100);
						}catch (InterruptedException e) {
						}
						Thread.yield();
						continue mainLoop;
					}

					// Cached for the rest of the pass because locateFrag may replace currentFrag
					// at any time.
					fragType = executor.director.currentFrag.getType();
					curItem=executor.director.currentFrag.getTextItem();
					executor.director.startTime=executor.director.currentFrag.getStartTime();
					executor.director.endTime=executor.director.currentFrag.getEndTime();

					if(!executor.director.seekFlag){
						if( curItem == null ){
							executor.director.textChangeProvider.fireItemChange(null, 0, executor.director.currentFrag.getStartTime());
							executor.director.wordsChangeProvider.fireWordsChange(null, null, 0);
						}

						if(curItem != null) {
							executor.director.textChangeProvider.fireItemChange(curItem, executor.director.textMode, executor.director.currentFrag.getStartTime());
							executor.director.recordTextItem(curItem);

							if( curItem != null ){
								String[] newWords = executor.director.newWordProvider.getNewWords(curItem);
								if( newWords != null ){
									List xslts = new ArrayList();
									for( String word: newWords){
										String xslt = null;
										String xml = executor.director.dict.getWordXml(word);
										if( xml != null ){
											synchronized(executor.director.lock){
												executor.director.wordTrans.setXml( xml );
												xslt = executor.director.wordTrans.getXslt();
											}
										}else{
											synchronized(executor.director.lock){
												int category = executor.director.dict.getCategory(word);
												StringBuilder tempXml = new StringBuilder();
												tempXml.append("<wordblock><worditem>").append(word).append("</worditem>");
												tempXml.append("<category>").append(category).append("</category></wordblock>");
												executor.director.wordTrans.setXml( tempXml.toString() );
												xslt = executor.director.wordTrans.getXslt();
											}
										}
										xslts.add( xslt );
									}
									executor.director.wordsChangeProvider.fireWordsChange(newWords,  (String[])xslts.toArray( new String[0] ) ,0);
								}else{
									executor.director.wordsChangeProvider.fireWordsChange(null, null,0);								
								}
							}				
						}
					}

					// fragment types: 1 av, 4 new word
					boolean task1_stepEnable=false;
					// task1_stepEnable means the fragment needs only media playback. That holds
					// for AV-only fragments, and for AV-with-text fragments whose item has no new
					// words. It is re-evaluated after each step because words may be marked known
					// meanwhile, and when true the rest of the run mode is skipped.
					if( executor.director.textModel != null ){
						task1_stepEnable = fragType == FRAGMENT_AV_ONLY;
				
						if( fragType == FRAGMENT_AV_TEXT && curItem != null ){
							task1_stepEnable = !executor.director.newWordProvider.hasNewWord( curItem );						
						}
					}
			
					// Without a run mode the fragment is played once. Only with stepping is it
					// first seeked to startPos; otherwise playback continues from the current
					// position until Task sees it leave the window.
					if( executor.director.runMode == null ){
						if( executor.director.changeFlag ){
							continue mainLoop;
						}

						if( fragType == FRAGMENT_AV_ONLY | fragType == FRAGMENT_AV_TEXT ){
							//do task 1
							executor.director.task.start=executor.director.startTime;
							executor.director.task.end=executor.director.endTime;
							executor.director.task.length=0;

							int startPos = executor.director.startTime-executor.director.preRoll; 
							if(startPos  < 0 ){
								startPos = 0;
							}

							if( executor.director.stepEnable ){
								executor.director.player.getMediaSeeking().setCurrentPosition( startPos );
							}
							executor.director.player.getMediaSeeking().setRate( Float.parseFloat( executor.director.avRate ) );
							executor.director.player.getMediaControl().run();
							executor.director.currentKind="av";
							executor.director.task.taskKind=1;
							executor.director.playSync.waitForDone();
							executor.director.task.taskKind=0;
							executor.director.task.length=0;

							if( fragType == FRAGMENT_AV_TEXT && curItem != null ){
								task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
							}
							if( task1_stepEnable ){
								continue mainLoop;
							}
						}
					}

					// Read once: the UI thread may switch the run mode off while this fragment is played.
					IRunMode runMode = executor.director.runMode;
					// In run mode the player is stopped at the fragment start, and then every
					// group is walked in order. A relocation check at each level ends the pass
					// early.
					if( runMode != null){
						//do runMode
						int startPos = executor.director.startTime-executor.director.preRoll; 
						if(startPos  < 0 ){
							startPos = 0;
						}

						executor.director.player.getMediaControl().pause();
						executor.director.player.getMediaSeeking().setCurrentPosition( startPos );

						groupLoop: for( Iterator it = runMode.getRunModeGroups().iterator(); it.hasNext();){
							IRunModeGroup group = (IRunModeGroup)it.next();
							if( executor.director.changeFlag ){
								continue mainLoop;
							}
							executor.groupType = group.getType();

							// Groups other than "dict" act per item: "av" replays the fragment,
							// "textt" speaks its text, "sep" waits a silence.
							if( !executor.groupType.equalsIgnoreCase("dict") ){

								for( Iterator it1 =  group.getSubGroups().iterator(); it1.hasNext(); ){
									IRunModeSubGroup subGroup = (IRunModeSubGroup)it1.next();
									if( executor.director.changeFlag ){
										continue mainLoop;
									}
									for( Iterator it2 = subGroup.getLoopGroups().iterator(); it2.hasNext(); ){
										IRunModeLoopGroup loopGroup = (IRunModeLoopGroup)it2.next();
										if( executor.director.changeFlag ){
											continue mainLoop;
										}
										for( Iterator it3 = loopGroup.getFragGroups().iterator(); it3.hasNext(); ){
											IRunModeFragGroup fragGroup = (IRunModeFragGroup)it3.next();
											if( executor.director.changeFlag ){
												continue mainLoop;
											}

											itemLoop: for( Iterator it4 = fragGroup.getItems().iterator(); it4.hasNext(); ){
												IRunModeItem item = (IRunModeItem)it4.next();
												if( executor.director.changeFlag ){
													continue mainLoop;
												}

												executor.director.currentKind=item.getItemId();
												if( executor.director.currentKind.equalsIgnoreCase("av") ){
													if( executor.director.changeFlag ){
														continue mainLoop;
													}
													if( fragType == FRAGMENT_AV_ONLY | fragType == FRAGMENT_AV_TEXT ){
														executor.director.task.start=executor.director.startTime;
														executor.director.task.end=executor.director.endTime;
														executor.director.task.length=0;
														executor.director.task.taskKind=1;

														// A converted item rate of "0" means the configured
														// media rate is used.
														String rate = RateUtils.getAvRate( item.getRate() );
														if( rate.equalsIgnoreCase("0") ){
															rate = executor.director.avRate;
														}
														executor.director.player.getMediaSeeking().setRate( Float.parseFloat( rate ) );

														// The fragment is replayed count times, each from
														// startPos. When only media playback is needed, one
														// play is enough.
														int count = item.getCount();

														//if task1 can be stepEnable, count only run once
														if( task1_stepEnable ){
															count = 1;
														}

														while( count >=1 ){
															if( executor.director.changeFlag ){
																continue mainLoop;
															}

															executor.director.player.getMediaSeeking().setCurrentPosition( startPos );
															executor.director.player.getMediaControl().run();
															executor.director.playSync.waitForDone();
															executor.director.player.getMediaControl().pause();
															executor.director.task.length=0;


															count--;
														}
														executor.director.task.taskKind=0;

														if( fragType == FRAGMENT_AV_TEXT && curItem != null ){
															task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
														}
														if( task1_stepEnable ){
															continue mainLoop;
														}

														// During the trailing silence currentKind is "sep",
														// so a pause stops only Task and does not touch the
														// player or the synthesizer.
														int silenceTime = item.getSilence();
														if( silenceTime>0 ){
															executor.director.currentKind="sep";
															executor.director.task.start=0;
															executor.director.task.end=silenceTime*1000;
															executor.director.task.length=0;
															executor.director.task.taskKind=2;
															executor.director.playSync.waitForDone();
															executor.director.task.taskKind=0;
															executor.director.currentKind=item.getItemId();
														}	
													}						
												}

												if( executor.director.currentKind.equalsIgnoreCase("textt") ){
													if( executor.director.changeFlag ){
														continue mainLoop;
													}

													if( fragType == FRAGMENT_AV_TEXT && curItem != null ){
														task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
													}
													if( task1_stepEnable ){
														continue mainLoop;
													}

													String textItemXml = null;
													if( curItem != null ){
														textItemXml = buildTextItemXml( curItem, item );
														if(textItemXml != null && textItemXml.length() > 0 ){
															executor.director.synthesizer.speakXML(textItemXml);
															// After speech input ends, the worker also waits out
															// any pause made during speech before the next item.
															executor.director.speakSync.waitForDone();
															while( executor.director.state != 1 ){
																try {
																	Thread.sleep(100);
																} catch (InterruptedException e) {
																}
															}
														}
													}
												}

												// A "sep" item only waits its silence; continue
												// moves straight to the next item.
												if( executor.director.currentKind.equalsIgnoreCase("sep") ){
													if( executor.director.changeFlag ){
														continue mainLoop;
													}

													if( fragType == FRAGMENT_AV_TEXT && curItem != null ){
														task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
													}
													if( task1_stepEnable ){
														continue mainLoop;
													}

													int silenceTime = item.getSilence();
													if( silenceTime > 0 ){				
														executor.director.task.start=0;
														executor.director.task.end=silenceTime*1000;
														executor.director.task.length=0;
														executor.director.task.taskKind=2;
														executor.director.playSync.waitForDone();
														executor.director.task.taskKind=0;
													}
													continue itemLoop;
												}
											}
										}
									}
								}
							}else{
								//groupType.equalsIgnoreCase("dict")
								if( executor.director.changeFlag ){
									continue mainLoop;
								}

								if( fragType == FRAGMENT_AV_TEXT && curItem != null ){
									task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
								}
								if( task1_stepEnable ){
									continue mainLoop;
								}
								// A fragment without text has no new words, so the dict group is
								// skipped.
								if( curItem == null ){
									continue groupLoop;
								}

								if( executor.director.changeFlag ){
									continue mainLoop;
								}
						
								executor.director.newWordProvider.resetNewWord( curItem );
						
								// resetNewWord restarts the provider's walk over the item, and
								// each getNextNewWord call returns the next word until null. Every
								// word starts un-skipped.
								directorNewWordLoop: while( ( executor.director.currentNewWord = executor.director.newWordProvider.getNextNewWord( curItem ) ) != null ){
									executor.director.skipped=false;
							
									if( executor.director.changeFlag ){
										continue mainLoop;
									}
							
									int category = executor.director.dict.getCategory( executor.director.currentNewWord );
									// Only words whose dictionary category lies within the user's
									// range are read. With a range of 2 to 5, a word in category 6
									// is passed over without being shown.
									if( category < executor.director.user.getWordCateStart() || category > executor.director.user.getWordCateTop() ){
										continue directorNewWordLoop;
									}

									executor.director.currentKind = "dict";

									String xslt = null;
									String xml = executor.director.dict.getWordXml( executor.director.currentNewWord );
									if( xml != null ){
										synchronized(executor.director.lock){
											executor.director.wordTrans.setXml( xml );
											xslt = executor.director.wordTrans.getXslt();
										}
									}else{
										synchronized(executor.director.lock){
											StringBuilder tempXml = new StringBuilder();
											tempXml.append("<wordblock><worditem>").append(executor.director.currentNewWord).append("</worditem>");
											tempXml.append("<category>").append(category).append("</category></wordblock>");
											executor.director.wordTrans.setXml( tempXml.toString() );
											xslt = executor.director.wordTrans.getXslt();
										}
									}
									// The trailing 1 marks a word being read aloud, where the
									// fragment-level events pass 0.
									executor.director.wordsChangeProvider.fireWordsChange(new String[]{executor.director.currentNewWord}, new String[]{xslt} , 1);
									executor.director.recordWord(executor.director.currentNewWord);								

									for( Iterator it1 =  group.getSubGroups().iterator(); it1.hasNext(); ){
										IRunModeSubGroup subGroup = (IRunModeSubGroup)it1.next();
										if( executor.director.changeFlag ){
											continue mainLoop;
										}
										if( executor.director.skipped ){
											continue directorNewWordLoop;
										}

										for( Iterator it2 = subGroup.getLoopGroups().iterator(); it2.hasNext(); ){									
											IRunModeLoopGroup loopGroup = (IRunModeLoopGroup)it2.next();
											if( executor.director.changeFlag ){
												continue mainLoop;
											}
											if( executor.director.skipped ){
												continue directorNewWordLoop;
											}
											executor.groupKind = loopGroup.getKind();

											// In a "basicexplain" loop group, a fragment group
											// containing any "sep" item only plays the silences of
											// its "sep" items. Any other fragment group is spoken
											// as the word group built from wordTrans.
											if( executor.groupKind.equalsIgnoreCase("basicexplain") ){
												for( Iterator it3 = loopGroup.getFragGroups().iterator(); it3.hasNext(); ){
													IRunModeFragGroup fragGroup = (IRunModeFragGroup)it3.next();
													if( executor.director.changeFlag ){
														continue mainLoop;
													}
													if( executor.director.skipped ){
														continue directorNewWordLoop;
													}

													if( fragGroup.getItems("sep").size() > 0 ){
														if( executor.director.changeFlag ){
															continue mainLoop;
														}
														if( executor.director.skipped ){
															continue directorNewWordLoop;
														}
														itemLoop1: for(Iterator it4 = fragGroup.getItems().iterator(); it4.hasNext();){
															IRunModeItem item = (IRunModeItem)it4.next();
															if( executor.director.changeFlag ){
																continue mainLoop;
															}
															if( executor.director.skipped ){
																continue directorNewWordLoop;
															}
															String itemId = item.getItemId();

															if( itemId.equalsIgnoreCase("sep") ){
																if( executor.director.changeFlag ){
																	continue mainLoop;
																}
																int silenceTime = item.getSilence();
																if( silenceTime > 0 ){				
																	executor.director.task.start=0;
																	executor.director.task.end=silenceTime*1000;
																	executor.director.task.length=0;
																	executor.director.task.taskKind=2;
																	executor.director.playSync.waitForDone();
																	executor.director.task.taskKind=0;
																}
																continue itemLoop1;
															}
														}
													}else{
														String text = buildWordGroupXml( executor.director.wordTrans.getWordTts(), fragGroup );
														// Kind 4 while speaking lets wordSkip cancel this
														// speech.
														executor.director.task.taskKind=4;
														executor.director.synthesizer.speakXML(text);
														executor.director.speakSync.waitForDone();
														executor.director.task.taskKind=0;

														while( executor.director.state != 1 ){
															try {
																Thread.sleep(100);
															} catch (InterruptedException e) {
															}
														}

													}
												}
											}

											// In a "sep" loop group only silences are waited, one
											// per "sep" item.
											if( executor.groupKind.equalsIgnoreCase("sep") ){
												for( Iterator it3 = loopGroup.getFragGroups().iterator(); it3.hasNext(); ){
													IRunModeFragGroup fragGroup = (IRunModeFragGroup)it3.next();
													if( executor.director.changeFlag ){
														continue mainLoop;
													}
													if( executor.director.skipped ){
														continue directorNewWordLoop;
													}

													itemLoop2: for(Iterator it4 = fragGroup.getItems().iterator(); it4.hasNext();){
														IRunModeItem item = (IRunModeItem)it4.next();
														if( executor.director.changeFlag ){
															continue mainLoop;
														}
														if( executor.director.skipped ){
															continue directorNewWordLoop;
														}
														String itemId = item.getItemId();

														if( itemId.equalsIgnoreCase("sep") ){
															if( executor.director.changeFlag ){
																continue mainLoop;
															}
															int silenceTime = item.getSilence();
															if( silenceTime > 0 ){				
																executor.director.task.start=0;
																executor.director.task.end=silenceTime*1000;
																executor.director.task.length=0;
																executor.director.task.taskKind=2;
																executor.director.playSync.waitForDone();
																executor.director.task.taskKind=0;
															}
															continue itemLoop2;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					if( executor.director.changeFlag ){
						continue mainLoop;
					}
					// In step mode each finished fragment pauses playback and marks pendingResume,
					// so the next relocation continues automatically.
					if( executor.director.stepEnable ){
						setPause(PAUSE_NORMAL);
						executor.director.pendingResume = true;
					}				
					Thread.yield();
				}
				// Signals shutdown that the worker has left its loop.
				executor.director.finished=true;
			}

			/**
			 * Reused across passes; set from currentFrag each time a fragment is picked.
			 */
			private ITextItem curItem=null;
			private int fragType;
		}
	}
}
