/*
 * Lists the current user's recordings, the .mp3 files in a per-user records folder, and records
 * new ones or plays the selected one from toolbar actions. Playback and recording each use one
 * named player from the shared player manager. curPlayFlag tells which one runs, and starting
 * either first stops the other through stopPlayers. Player events are moved onto the display
 * thread, where they reset the play state. Volume changes from the shared provider reach a running
 * player. createPartControl must build the actions before play or rec switches their icons.
 */
package com.zentetor.ui.views.recorder;

import com.zentetor.core.IVolumeChangeListener;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.VolumeChangeProvider;
import com.zentetor.player.IBasicAudio;
import com.zentetor.player.IPlayer;
import com.zentetor.player.IPlayerManager;
import com.zentetor.player.MediaEvent;
import com.zentetor.player.MediaEventListener;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.utils.ResourceUtils;
import com.zentetor.utils.VolumeUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

public class RecorderView extends ViewPart implements MediaEventListener , IVolumeChangeListener{
	public static final String ID = "com.zentetor.ui.views.Recorder"; //$NON-NLS-1$
	private Action recAction;
	private Action playAction;
	private Action openFolderAction;
	private Action extraAction;
	
	/** 当前登录用户 */
	private User user;
	/** 当前用户的录音目录 */
	private File userRecFolderFile;
	/** 当前用户的录音目录名 */
	private String userRecFolderStr;
	/**
	 * Same list object the viewer uses as input, so code changes it in place and then calls
	 * refresh() to redraw.
	 */
	private ArrayList<File> recFileList = new ArrayList<File>();
	private ListViewer recListViewer;
	private List recList;
	/** 当前被选择的录音文件 */
	private File curRecFile = null;
	/** 附加菜单 */
	private Menu extraMenu = null;

	/** 当前播放器 */
	private IPlayer player = null;
	/** 当前录音器 */
	private IPlayer rec = null;
	/** 回放状态：1 播放中； 2 停止 */
	private int playState = 0;
	/** 录音状态：1 录音中； 2 停止 */
	private int recState = 0;
	private IPlayerManager playerManager=null;
	/**
	 * 0 when idle, 1 after play() starts playback, 2 after rec() starts recording; a nonzero value
	 * makes each of them call stopPlayers() first.
	 */
	private int curPlayFlag = 0;
	/**
	 * Lets the anonymous Runnable in handleMediaEvent refer to this view, where this would be the
	 * Runnable.
	 */
	private RecorderView viewer = null;
	private VolumeChangeProvider volumeChangeProvider;

	/**
	 * Create the view part.
	 */
	public RecorderView() {
		user = ZentetorPlugin.getDefault().getUser();
		// A fixed folder chain under the user home that ends with the user name and a records
		// folder, so each user gets a separate recording folder.
		String userRecFolder = ResourceUtils.getUserHome() 
			+File.separator+"zentetor"
			+File.separator+"joyenglish0.0.3.1"
			+File.separator+user.getUserName()
			+File.separator+"records";	
		userRecFolderFile = new File(userRecFolder);
		// If the folder cannot be created, listFiles later returns null and the list stays empty.
		if(!userRecFolderFile.exists()){
			userRecFolderFile.mkdirs();
		}
		userRecFolderStr=userRecFolderFile.getAbsolutePath();
		
		playerManager = ZentetorPlugin.getDefault().getPlayerManager();
		
		volumeChangeProvider = ZentetorPlugin.getDefault().getVolumeChangeProvider();
		viewer = this;
		volumeChangeProvider.addVolumeChangeListener(this);
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parentComposite
	 */
	@Override
	public void createPartControl(Composite parentComposite) {
		Composite containerComposite = new Composite(parentComposite, SWT.NONE);
		containerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		recListViewer = new ListViewer(containerComposite, SWT.V_SCROLL);
		recList = recListViewer.getList();
		recList.setForeground(SWTResourceManager.getColor(0, 102, 0));
		recList.setBackground(SWTResourceManager.getColor(255, 255, 204));
		
		Menu listMenu = createMenu(recList);
		recList.setMenu(listMenu);
		// Fires on a double click or Enter. stopPlayers() leaves playState not equal to 1, so the
		// play() after it always starts the selected file rather than toggling playback off.
		recList.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// 停止当前播放器
				stopPlayers();
				
				play();
			}
		});
		initDataBinding();
		
		createActions();
		initializeToolBar();
		initializeMenu();
	}
	
	/**
	 * Builds a new menu on each call; the list's context menu and extraAction's toolbar menu get
	 * separate copies with the same remove, remove-all and refresh items.
	 */
	private Menu createMenu(Control control){
		Menu menu = new Menu(control);
		
		MenuItem removeItem = new MenuItem(menu, SWT.NONE);
		removeItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});
		removeItem.setText(Messages.RecorderView_RemoveMenuItem_Text);
		
		MenuItem removeAllItem = new MenuItem(menu, SWT.NONE);
		removeAllItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAll();
			}
		});
		removeAllItem.setText(Messages.RecorderView_RemoveAllMenuItem_Text);

		
		new MenuItem(menu, SWT.SEPARATOR);
		
		
		MenuItem freshMenuItem = new MenuItem(menu, SWT.NONE);
		freshMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fresh();
			}
		});
		freshMenuItem.setText(Messages.RecorderView_FreshMenuItem_Text);
		
		return menu;
	}
	
	
	
	
	/**
	 * Initialize the data binding support.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	protected void initDataBinding() {
		recListViewer.setContentProvider(new ArrayContentProvider());
		recListViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				File file  = (File) element;
				return file.getName();
			}
		});

		fillRecFileList();		
		recListViewer.setInput(recFileList);
		// curRecFile follows the selection; an empty selection yields null, and then remove() and
		// createPlayer() do nothing.
		recListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				curRecFile = (File) sel.getFirstElement();				
			}
		});
	}
	
	private void fillRecFileList(){		
		File userRecFolder = new File(userRecFolderStr);
		// The match ignores case, so take.mp3 and TAKE.MP3 are both listed; only direct children
		// of the folder are read.
		File[] files = userRecFolder.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				String lowerName  = name.toLowerCase();
				if(lowerName.endsWith(".mp3"))
					return true;
				else 
					return false;
			}			
		});
		// A missing or unreadable folder lists nothing.
		if(files == null)
			return;
		// Appends without clearing, so a reload must clear recFileList first, as fresh() does.
		for(File file:files){
			recFileList.add(file);
		}
	}
	
	/**
	 * Takes the entry out of the list before deleting the file; if the delete fails, the file
	 * shows up again on the next fresh().
	 */
	private void remove(){
		if(curRecFile!=null){
			recFileList.remove(curRecFile);//如果用这个函数来遍历删除，会出现ConcurrentModificationException
			curRecFile.delete();
			recListViewer.refresh();
		}
	}
	
	private void removeAll(){
		// Deletes each file in the list as last loaded, not files that appeared in the folder
		// since then.
		Iterator<File> iterator = recFileList.iterator();
		while(iterator.hasNext()){
			File file = iterator.next();
			iterator.remove();
			file.delete();
		}
		curRecFile=null;
		recListViewer.refresh();
	}
	
	/**
	 * Reloads the list from disk, which is how a finished recording appears in it.
	 */
	private void fresh(){
		recFileList.clear();
		fillRecFileList();
		recListViewer.refresh();
	}
	
	private String getRecName(){
		// The quoted 'mp3' is literal text, so names take the shape
		// year.month.day-hour.minute.second.mp3 and pass the .mp3 filter of fillRecFileList.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.'mp3'");
		String name =dateFormat.format(new Date());		
		return userRecFolderStr+File.separator+name;
	}
	
	
	/**
	 * Toggles playback. While playState is 1 it stops and destroys the player; otherwise it stops
	 * any recording and starts a player for curRecFile. If createPlayer() returns null, for
	 * example with no selection, playState stays as it was.
	 */
	private void play() {		
		if(playState != 1){
			//停止录音
			if(curPlayFlag != 0)
				stopPlayers();
			
			player = createPlayer();
			if(player == null)return;
			
			player.getMediaControl().run();
			curPlayFlag = 1;
			setPlayState(1);	
		}else{
			if(player != null){
				player.getMediaControl().stop();
				player.getMediaEventControl().removeMediaEventListener(this);
				playerManager.destroyPlayer("RecorderViewPlayer");
				player = null;
			}
			curPlayFlag = 0;
			setPlayState(2);	
		}
	}
	
	/**
	 * Same toggle for recording; stopping also calls fresh() so the new file is listed.
	 * createRec() shows its own failure dialog, so a null result just returns.
	 */
	private void rec() {
		if(recState != 1){
			//停止播放
			if(curPlayFlag != 0)
				stopPlayers();
			
			rec = createRec();
			if(rec == null)return;
			
			rec.getMediaControl().run();
			curPlayFlag = 2;
			setRecState(1);	
		}else{
			if(rec != null){
				rec.getMediaControl().stop();
				playerManager.destroyPlayer("RecorderViewRec");
				rec = null;
			}
			curPlayFlag = 0;
			setRecState(2);
			fresh();
		}
	}
	
	private IPlayer createPlayer(){
		if (curRecFile == null) return null;
		IPlayer player = null;
		String fileName = curRecFile.getAbsolutePath();
		// This name must match the one passed to destroyPlayer() wherever this player is torn
		// down.
		player = playerManager.createPlayer("RecorderViewPlayer", "FILE://", fileName, "", 0);
		if(player == null){
			return null;
		}			
		// Only the x part of getRealVol is used. Example: volume 80 and TTS volume 150 give 120,
		// above 100, so x becomes (int)(80*100.0/150) = 53; volume 50 with TTS 150 gives 75 and x
		// stays 50.
		int volume = user.getVolume();
		int ttsVolume = user.getTtsVolume();
		Point vol = getRealVol(volume, ttsVolume);
		int realVolume = VolumeUtils.getDsVolume(vol.x);
		IBasicAudio audio = player.getBasicAudio();
		if ( audio != null ) {
			audio.putVolume(realVolume);			
		}
		
		player.getMediaEventControl().addMediaEventListener(this);
		
		return player;
	}
	
	private IPlayer createRec(){
		String fileName = getRecName();
		IPlayer player = null;
		// Each recording gets a new time-stamped path; on failure an information dialog is shown
		// and null is returned.
		player = playerManager.createPlayer("RecorderViewRec", "REC://", fileName, "", 0);
		if(player == null){
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
					Messages.RecorderView_RecFailMsgDlg_Title, 
					Messages.RecorderView_RecFailMsgDlg_Message);
		}						
		return player;
	}
	
	/**
	 * Stops whatever runs, sets each state to 2 only if it was 1, and clears curPlayFlag. It is
	 * called before starting either mode, on a list double click and in dispose().
	 */
	private void stopPlayers(){
		if(playState==1){
			if(player != null){
				player.getMediaControl().stop();
				player.getMediaEventControl().removeMediaEventListener(this);
				playerManager.destroyPlayer("RecorderViewPlayer");
				player = null;
			}
			setPlayState(2);
		}
		if(recState == 1){
			if(rec != null){
				rec.getMediaControl().stop();
				playerManager.destroyPlayer("RecorderViewRec");
				rec = null;
				// The finished recording is listed, as rec() does when it stops one.
				fresh();
			}
			setRecState(2);
		}
		curPlayFlag = 0;
	}
	
	/**
	 * Shows Stop while playing and Play otherwise; it uses playAction, so createActions() must
	 * have run.
	 */
	private void setPlayState(int state){
		playState = state;
		if(playState == 1){
			playAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Stop.gif"));
		}else{
			playAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Play.gif"));
		}
	}
	
	private void setRecState(int state){
		recState = state;
		if(recState == 1){
			recAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Stop.gif"));
		}else{
			recAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Rec.gif"));
		}
	}
	
	/**
	 * When avVol*ttsVol/100 exceeds 100, lowers avVol so that product drops to at most 100, and
	 * sets ttsVol to 100; the casts truncate.
	 */
	private Point getRealVol( int avVol, int ttsVol ) {
		int tempTtsVol = (int)(ttsVol * avVol/100.0);
		if ( tempTtsVol > 100 ) {
			avVol = (int)(avVol*100.0/ttsVol);
			ttsVol = 100;
		}
		return new Point(avVol, ttsVol);
	}
	
	/**
	 * Create the actions.
	 */
	private void createActions() {		
		recAction = new Action("") { //$NON-NLS-1$
			@Override
			public void run() {
				rec();
			}
		};
		recAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Rec.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		recAction.setToolTipText(Messages.RecorderView_RecordAction_ToolTipText);
		
		playAction = new Action("") {
			@Override
			public void run() {
				play();
			}
		};
		playAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Play.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		playAction.setToolTipText(Messages.RecorderView_PlayAction_ToolTipText);
		
		openFolderAction = new Action(""){ //$NON-NLS-1$
			@Override
			public void run() {
				// Opens the folder with the desktop's file manager. If that fails, nothing is shown.
				Program.launch(userRecFolderStr);
			}
		};
		openFolderAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Folder.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		openFolderAction.setToolTipText(Messages.RecorderView_OpenFolderAction_ToolTipText);
		
		extraAction = new Action(""){
			@Override
			public void runWithEvent(Event event) {
				// runWithEvent gives access to the clicked tool item and its position. The menu is
				// made once, then reused and shown at the click point converted to display
				// coordinates.
				ToolItem item = (ToolItem)event.widget;
				ToolBar toolBar = item.getParent();
				if ( extraMenu == null ) {
					extraMenu = createMenu(toolBar);
				}
				Point pos = toolBar.toDisplay(event.x, event.y);
				extraMenu.setLocation(pos.x, pos.y);
				extraMenu.setVisible(true);
			}

			@Override
			public void run() {
			}	
		};
		extraAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Extra.gif"));
		extraAction.setToolTipText(Messages.RecorderView_ExtraAction_ToolTipText);
	}
	
	@Override public void dispose() {
		// The listener is removed first; any exception from stopPlayers() is dropped so
		// super.dispose() still runs.
		volumeChangeProvider.removeVolumeChangeListener(this);
		try{
			stopPlayers();
		}catch(Exception e){
		}
		super.dispose();
	}
	
	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
		toolbarManager.add(recAction);
		toolbarManager.add(playAction);
		toolbarManager.add(extraAction);
		toolbarManager.add(openFolderAction);
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {
	}

	@Override
	public void setFocus() {
	}


	//实现MediaEventListener中的handleMediaEvent事件处理函数
	public void handleMediaEvent(final MediaEvent mediaEvent) {
		// Handling is posted to the display thread, where player and the action icons are touched.
		// Code 0 also destroys the player; any event seen while a player exists marks playback
		// stopped.
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				try {
					if ( player != null ) {
						if ( mediaEvent.mediaEventCode == 0 ) { 
							//事件码为0时，清除播放控制器和检测器
							player.getMediaControl().stop();
							player.getMediaEventControl().removeMediaEventListener(viewer);
							playerManager.destroyPlayer("RecorderViewPlayer");
							player = null;
						}
						setPlayState(2);
						curPlayFlag = 0;
					}
				} catch (Exception e) {}
			}
		});
	}


	@Override
	public void volumeChange(int volume) {
		if ( player != null ) {
			IBasicAudio audio = player.getBasicAudio();
			if ( audio != null ) {
				audio.putVolume(VolumeUtils.getDsVolume(volume));
			}
		}
		
	}
}
