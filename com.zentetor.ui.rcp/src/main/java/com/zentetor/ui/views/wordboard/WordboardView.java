package com.zentetor.ui.views.wordboard;

import com.zentetor.analysis.INormalizer;
import com.zentetor.analysis.normalizers.EnNormalizer;
import com.zentetor.core.IWordsChangeListener;
import com.zentetor.core.internal.SelectWord;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.core.internal.WordTrans;
import com.zentetor.director.DirectorContants;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.translation.DbDict.DbDict;
import com.zentetor.translation.IDict;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.PageStatus;
import com.zentetor.utils.RateUtils;
import com.zentetor.utils.ResourceUtils;
import com.zentetor.utils.TextUtils;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public final class WordboardView extends ViewPart implements IDirectorListener, IWordsChangeListener{

	private static String baseUrl = ResourceUtils.getBaseURL();
	private static String htmlBlank = "<html><head><style type='text/css'>body {background-color: #FFFFCC}</style></head><body scroll='auto' topmargin='0'></body></html>";
	/**
	 * The base href lets relative links in the transformed entries resolve against baseUrl; all
	 * four page strings are built once, when the class loads.
	 */
	private static String htmlHead = "<html><head><base href='" + baseUrl + "'>" + "<style type='text/css'>body {background-color: #FFFFCC} .worditem {color: #006600;font-weight: bold;font-size: 150%} .ipa {color: blue;font-family: 'Lucida Sans Unicode'} .posf {color: navy} .explains {color: teal}</style></head><body scroll='auto' topmargin='0'>";
	private static String htmlEnd = "</body></html>";
	private static String selScript = "window.status = 'sel://' + window.getSelection().toString()";
	private static String blankScript = "window.status = ''";
	/**
	 * Last word shown, read by wordKnown when nothing is selected; null when wordsChange received
	 * anything other than exactly one word.
	 */
	private String curWord = null;

	private UserWord userWord = UserWord.getDefault();
	private SelectWord selectWord = SelectWord.getDefault();
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.zentetor.ui.views.Wordboard";
	private Action preWordAction;
	private Action nextWordAction;
	private Action wordKnownAction;
	private Action wordUnknownAction;
	private Browser wordBrowser;
	private ISynthesizer synthesizer;
	private User user;
	private IDirector curDirector;
	private INormalizer normalizer = new EnNormalizer();
	private IDict dict = new DbDict();
	/**
	 * Reused for every lookup: setXml must be called before getXslt.
	 */
	private WordTrans wordTrans = new WordTrans();
	
	/**
	 * The constructor.
	 */
	public WordboardView() {
		synthesizer = ZentetorPlugin.getDefault().getSynthesizer();
		user = ZentetorPlugin.getDefault().getUser();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parentComposite) {
		Composite containerComposite = new Composite(parentComposite, SWT.NONE);
		FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL); // 水平方向的FillLayout
		containerComposite.setLayout(fillLayout);

		// 创建单词浏览器
		wordBrowser = new Browser(containerComposite, SWT.NONE);
		PageStatus.install(wordBrowser);

		// Status text is the only channel from page scripts back to Java; any prefix other than
		// the two handled here is ignored.
		wordBrowser.addStatusTextListener(new StatusTextListener() {
			public void changed(StatusTextEvent event) {
				String status = event.text;
				if (status.startsWith("sel://")) {
					wordBrowser.setData("selection", status.substring(6));
					wordBrowser.execute(blankScript);
					return;
				}
				if (status.startsWith("ttext://")) {
					String ttext = status.substring(8);
					wordBrowser.execute(blankScript);
					if (ttext.length() > 0) {
						String ttsText = getTextTts(ttext);
						if (curDirector != null) {
							curDirector.pause(IDirector.PAUSE_PURGE);
							curDirector.setAutoPause(true);
						}						
						synthesizer.cancel();
						synthesizer.speakXML(ttsText);
					}
					return;
				}
			}
		});

		wordBrowser.setText(htmlBlank);
		createActions();
		initializeToolBar();
		initializeMenu();
		// 监听DirectorManager
		ZentetorPlugin.getDefault().getDirectorManager().addDirectorListener(this);
		curDirector = ZentetorPlugin.getDefault().getCurAvDirector();
		if (curDirector != null) {
			curDirector.getWordsChangeProvider().addWordsChangeListener(this);
		}
	}

	private void createActions() {
		preWordAction = new Action("") {
			public void run() {
				// With no director the word stays empty and queryWord returns at once, so the
				// button does nothing.
				String word = "";
				if (curDirector != null) {
					word = curDirector.getWord(IDirector.WORD_PRE);
				}
				queryWord(word);
				return;
			}
		};
		preWordAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Pre.gif")); //$NON-NLS-1$
		preWordAction.setToolTipText(Messages.WordboardView_PreWordAction_ToolTipText);
		nextWordAction = new Action("") {
			public void run() {
				String word = "";
				if (curDirector != null) {
					word = curDirector.getWord(IDirector.WORD_NEXT);
				}
				queryWord(word);
				return;
			}
		};
		nextWordAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Next.gif")); //$NON-NLS-1$
		nextWordAction.setToolTipText(Messages.WordboardView_NextWordAction_ToolTipText);
		wordKnownAction = new Action("") {
			public void run() {
				wordKnown(true);
				return;
			}
		};
		wordKnownAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/WordKnown.gif"));
		wordKnownAction.setToolTipText(Messages.WordboardView_WordKnownAction_ToolTipText);
		wordUnknownAction = new Action("") {
			public void run() {
				wordKnown(false);
				return;
			}
		};
		wordUnknownAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/WordUnknown.gif"));
		wordUnknownAction.setToolTipText(Messages.WordboardView_WordUnknownAction_ToolTipText);

	}
	@Override
	public void dispose () {
		super.dispose ();
		if (curDirector != null) {
			curDirector.getWordsChangeProvider().removeWordsChangeListener(this);
		}
		ZentetorPlugin.getDefault().getDirectorManager().removeDirectorListener(this);
	}

	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
		toolbarManager.add(preWordAction);
		toolbarManager.add(nextWordAction);
		toolbarManager.add(wordKnownAction);
		toolbarManager.add(wordUnknownAction);
	}

	private void initializeMenu() {
	}

	public void setFocus() {
	}

	@Override
	public void handleDirectorChange(int directorEventSource, IDirector curDirector) {
		try {
			if (directorEventSource == DirectorContants.DIRECTOR_ADD) {
				if (curDirector != null) {
					this.curDirector = curDirector;
					curDirector.getWordsChangeProvider().addWordsChangeListener(this);
				}
			}
			if (directorEventSource == DirectorContants.DIRECTOR_REMOVE) {
				if (curDirector != null) {
					this.curDirector = null;
					curDirector.getWordsChangeProvider().removeWordsChangeListener(this);
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	@Override
	public void wordsChange(final String[] words, final String[] xsltTexts, int presentationSeconds) {
		// The director may call from another thread; asyncExec runs the update on the display
		// thread, which SWT widgets require.
		Display.getDefault().asyncExec(new Runnable() {
			public void run () {
				curWord = null;
				if (words != null && words.length == 1) {
					curWord = words[0];
				}
				// A null text array blanks the page; otherwise the fragments are joined in order
				// between htmlHead and htmlEnd.
				if (xsltTexts == null) {
					try {
						wordBrowser.setText(htmlBlank);
					} catch (Exception e) {}
					return;
				}
				try {
					StringBuilder html = new StringBuilder();
					for(String text : xsltTexts) {
						html.append(text);
					}
					wordBrowser.setText(htmlHead + html + htmlEnd);
				} catch (Exception e) {}			
			}
		});

	}
	
	/**
	 * Runs selScript, then reads back whatever the status listener stored under "selection". A
	 * non-empty selection wins and is reduced to a word by getSelectWord; otherwise curWord is
	 * marked. If neither gives a word, nothing is recorded.
	 */
	private void wordKnown(boolean known) {
		boolean selected = false;
		boolean result = wordBrowser.execute(selScript);
		String selectStr = null;
		if (result) {
			selectStr = (String) wordBrowser.getData("selection");
		}
		if (selectStr != null && selectStr.length() > 0) selected = true;
				
		String word = null;
		if (selected) {
			word = selectWord.getSelectWord(selectStr);
			if (word != null && word.length() > 0) userWord.setKnownWord(word, known);
		}
		else if (curWord != null && curWord.length() > 0) {
			userWord.setKnownWord(curWord, known);
		}
		
	}
	/**
	 * Wraps the text as voice/rate markup for speakXML. The user's target rate must parse as an
	 * integer or parseInt throws; the text is escaped so characters such as '<' or '&' cannot
	 * break the markup.
	 */
	private String getTextTts(String text) {
		String ttsRate = RateUtils.getTtsRate(Integer.parseInt(user.getTargetRate()));
		String tts = "<voice optional = 'name = " + user.getTargetVoice() + "'>" 
		+ "<rate speed = '" + ttsRate + "'>" + TextUtils.escapeXml(text) + "</rate>" + "</voice>";
		return tts;
	}
	
	/**
	 * Null or empty words return before the director is touched. Otherwise playback is paused
	 * normally (without purge) and auto-pause is set, so the lookup is not talked over.
	 */
	private void queryWord(String word) {
		if (word == null) return;
		int len = word.length();
		if (len == 0) return;
		
		if (curDirector!= null) {
			curDirector.pause(IDirector.PAUSE_NORMAL);
			curDirector.setAutoPause(true);
		}
		String normal = normalizer.getNormal(word);
		// Stores the normalized form, so a later known/unknown mark applies to the form that was
		// looked up.
		curWord = normal;
		String wordXml = dict.getWordXml(normal);
		String html = "";
		if (wordXml != null) {
			wordTrans.setXml(wordXml);
			html = wordTrans.getXslt();
		}
		else {
			// With no dictionary entry a minimal block is built from the original, escaped word
			// and its category, so getXslt still has something to render.
			int category = dict.getCategory(word);	//根据词典中的索引，得出word是什么category			
			wordTrans.setXml("<wordblock><worditem>" + TextUtils.escapeXml(word) + "</worditem>" + "<category>" + category + "</category></wordblock>");
			html = wordTrans.getXslt();
		}
		// A null transform result blanks the page; setText failures are ignored in both branches.
		if (html == null) {
			try {
				wordBrowser.setText(htmlBlank);
			} catch (Exception e) {
			}			
		}
		else {
			try {
				html = htmlHead + html + htmlEnd;
				wordBrowser.setText(html);
			} catch (Exception e) {
			}
		}
		
	}
}
