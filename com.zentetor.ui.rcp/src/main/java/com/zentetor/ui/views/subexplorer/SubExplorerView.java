package com.zentetor.ui.views.subexplorer;

import com.zentetor.core.ITextChangeListener;
import com.zentetor.core.internal.SelectWord;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.director.DirectorContants;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.text.ITextItem;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextModelChangeListener;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.rcp.RcpWorkbenchPlugin;
import com.zentetor.ui.views.PageStatus;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.utils.RateUtils;
import com.zentetor.utils.ResourceUtils;
import com.zentetor.utils.TimeUtils;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * 字幕解释视图
 *
 */
public class SubExplorerView extends ViewPart implements
		IDirectorListener,
		ITextModelChangeListener,
		ITextChangeListener{
	/** 视图 Id */
	public static final String ID = "com.zentetor.ui.views.subexplorer.SubExplorerView"; //$NON-NLS-1$
	
	/** html 与 字幕 相关的变量 */
	private static String divPre = "<div id='item";
	/**
	 * Each fragment is joined with an item id, so every item gets the element ids 'item<id>',
	 * 'ttext<id>' and 'btext<id>'; itemChange and the sound icon script find elements by these
	 * ids.
	 */
	private static String spanTTextClassPre = "<span class='textitem' id='ttext";
	private static String classPre = "'>";
	private static String spanBTextClassPre = "<span class='textitem' id='btext";
	private static String spanPost = "</span>";
	private static String divPost = "</div>";
	private static String blockPlayImgPre = "<img src='resource/imgs/subplay.gif' style='cursor:pointer' onClick=\"window.status= 'subplay://";
	private static String blockPlayImgPost = "/>";
	private static String blockSoundImgPre = "<img src='resource/imgs/subsound.gif' style='cursor:pointer' onClick=\"window.status= 'ttext://' + document.getElementById('ttext";
	private static String blockSoundImgPost = "').innerText\"/>";
	/** html 基目录 */
	private static String baseUrl = ResourceUtils.getBaseURL();
	/**
	 * Page shown before any text model is loaded and whenever refresh gets a null model.
	 */
	private static String htmlBlank = "<html>" +
											"<head>" +
											"<style type='text/css'>" +
											"body {background-color: #FFFFCC}" +
											"</style>" +
											"</head>" +
											"<body scroll='auto' topmargin='0'>" +
											"</body>" +
											"</html>";
	/**
	 * Defines the curitem and notcuritem classes that itemChange switches between to mark the
	 * playing item.
	 */
	private static String htmlHead = new StringBuilder("<html>")
										.append("<head><base href='")
										.append(baseUrl)
										.append("'>")
										.append("<style type='text/css'>")
										.append("body {background-color: #FFFFCC}")
										.append(" .curitem {border: 1px dashed #006600;}")
										.append(" .notcuritem {}")
										.append(" .textitem {color: #006600;font-weight: bold;font-size: 125%}")
										.append("</style>")
										.append("</head>")
										.append("<body scroll='auto' topmargin='0'>").toString();
	private static String htmlEnd = "</body></html>";
	/**
	 * Passes the browser selection out through the status text; the listener stores it as Browser
	 * data under "selection", which the callers read right after execute.
	 */
	private static String selScript = "window.status = 'sel://' + window.getSelection().toString()";
	/**
	 * Clears the status after each message is handled, so sending the same message again is still
	 * a change for the listener.
	 */
	private static String blankScript = "window.status = ''";
	
	private UserWord userWord = UserWord.getDefault();
	private SelectWord selectWord = SelectWord.getDefault();
	
	private Action targetSubAction;
	private Action baseSubAction;
	private Action wordKnownAction;
	private Action wordUnknownAction;
	private Action selTtsAction;
	private Browser subBrowser;
	private ISynthesizer synthesizer;
	private User user;
	
	/**
	 * Prefix of the preference key under which this user's display mode is stored.
	 */
	private String userId = ""; //$NON-NLS-1$
	private IDirector curDirector;
	private ITextModel curTextModel = null;
	/**
	 * Modes: 1 target text only, 2 target with base text below, 3 base text only, 4 no item
	 * written (getItemHtml has no branch for it).
	 */
	private int subExplorerMode = 1;				//初始为纯目标文模式
	/**
	 * Item marked last; itemChange clears its mark next time, and the progress listener marks it
	 * again after a page load.
	 */
	private ITextItem preTextItem = null;	
	
	/**
	 * 构造调用;
	 */
	public SubExplorerView() {
		synthesizer = ZentetorPlugin.getDefault().getSynthesizer();
		user = ZentetorPlugin.getDefault().getUser();
		userId = String.valueOf(user.getUserId());
		// IPreferenceStore.getInt returns 0 when the key has no value, so a user with no saved
		// mode keeps mode 1.
		int tempSubExplorerMode = getPrefSubExplorerMode(userId);
		if (tempSubExplorerMode != 0){			
			subExplorerMode = tempSubExplorerMode;			
		}
	}
	
	/**
	 * 创建部件。
	 */
	public void createPartControl(Composite parentComposite) {
		Composite containerComposite = new Composite(parentComposite, SWT.NULL);
		containerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
	
		subBrowser = new Browser(containerComposite, SWT.NONE);		
		PageStatus.install(subBrowser);
		// setText loads the page later, so an item marked while the list was still loading is
		// marked again once it has loaded.
		subBrowser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				if (preTextItem != null) itemChange(preTextItem, 0, 0);
			}
		});
		
		subBrowser.addStatusTextListener(new StatusTextListener(){
			public void changed(StatusTextEvent event) {
				String status = event.text;
				/**  播放字幕 */
				if (status.startsWith("subplay://")) { //$NON-NLS-1$
					String timeStamp = status.substring(10);
					subBrowser.execute(blankScript);
					
					if (timeStamp.length() > 0) {
						String[] stamps = timeStamp.split(","); //$NON-NLS-1$
						String startTime = stamps[1];
						int start = Integer.valueOf(startTime);
						/** 如果有起始时间并有当前字幕 Director, 播放字幕 */
						if (startTime.length() > 0 && curDirector != null) {
							// Pauses with purge and seeks to the item's start, then asks the
							// player view to play from there; if that view is not open, the
							// director is only paused and positioned.
							curDirector.pause(IDirector.PAUSE_PURGE);
							curDirector.seeking(start);
							
							IViewPart playerView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().
									findView(PlayerView.ID);
							if (playerView != null) {
								((PlayerView)playerView).subPlay();
							}
						}
					}
				}
				/** 选择文本 */
				if (status.startsWith("sel://")) { //$NON-NLS-1$
					subBrowser.setData("selection", status.substring(6)); //$NON-NLS-1$
					subBrowser.execute(blankScript);
				}
				/** 对目标文进行 tts */
				if (status.startsWith("ttext://")) { //$NON-NLS-1$
					String ttext = status.substring(8);
					subBrowser.execute(blankScript);
					if (ttext.length() > 0) {
						String ttsText = getTextTts(ttext);
						
						// Playback is paused with auto-pause set before the text is spoken, as
						// selTtsAction also does.
						if (curDirector != null) {
							curDirector.pause(IDirector.PAUSE_PURGE);
							curDirector.setAutoPause(true);
						}
						synthesizer.cancel();
						synthesizer.speakXML(ttsText);
					}
				}
			}
		});
		
		// Blank page until refresh runs below or a model change event arrives.
		subBrowser.setText(htmlBlank);
		
		// Actions must exist before initializeToolBar adds them.
		createActions();
		initializeToolBar();
		initializeMenu();
		
		// 注册监听
		ZentetorPlugin.getDefault().getDirectorManager().addDirectorListener(this);
		// Reads the current director directly, so a model that already exists shows as soon as the
		// view opens.
		curDirector = ZentetorPlugin.getDefault().getCurAvDirector();
		if (curDirector != null) {
			curDirector.getTextModelChangeProvider().addTextModelChangeListener(this);
			curDirector.getTextChangeProvider().addTextChangeListener(this);
			curTextModel = curDirector.getTextModel();
			if (curTextModel != null) {
				refresh(curTextModel);    
			}
		}
	}

	//创建相应 action;
	private void createActions() {
		// Actions have empty labels; they show only an icon and take their tool tip from Messages.
		wordKnownAction = new Action("") { //$NON-NLS-1$
			public void run() {
				wordKnown(true);
			}
		};
		wordKnownAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/WordKnown.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		wordKnownAction.setToolTipText(Messages.SubExplorerView_WordKnownAction_ToolTipText);
		
		wordUnknownAction = new Action("") { //$NON-NLS-1$
			public void run() {
				wordKnown(false);
			}
		};
		wordUnknownAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/WordUnknown.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		wordUnknownAction.setToolTipText(Messages.SubExplorerView_WordUnknownAction_ToolTipText);

		selTtsAction = new Action("") { //$NON-NLS-1$
			public void run() {
				// If the selection script fails, nothing is done; otherwise the stored selection
				// is wrapped in voice/rate markup and spoken.
				boolean result = subBrowser.execute(selScript);
				if (!result) {
					return;
				}
				String select = (String) subBrowser.getData("selection"); //$NON-NLS-1$
				if (select != null && select.length() > 0) {
					String ttsText = getTextTts(select);
					
					if (curDirector != null) {
						curDirector.pause(IDirector.PAUSE_PURGE);
						curDirector.setAutoPause(true);
					}
					synthesizer.cancel();
					synthesizer.speakXML(ttsText);
				}
			}
		};
		selTtsAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/Sound.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		selTtsAction.setToolTipText(Messages.SubExplorerView_SelTtsAction_ToolTipText);
		
		// Toggles the target text and keeps base text as it was: 1↔4 and 2↔3. E.g. mode 2 (both)
		// becomes 3 (base only), and the box is unchecked.
		targetSubAction = new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			public void run() {
				// The mode is copied first so the later ifs test the old value; without the copy,
				// 1 would become 4 and then match the mode 4 case and go back to 1.
				int tempSubMode = subExplorerMode;
				/** 切换目标文显示 */
				if (tempSubMode == 1) {
					targetSubAction.setChecked(false);
					subExplorerMode = 4;
				}
				if (tempSubMode == 2) {
					targetSubAction.setChecked(false);
					subExplorerMode = 3;
				}
				if (tempSubMode == 3) {
					targetSubAction.setChecked(true);
					subExplorerMode = 2;
				}
				if (tempSubMode == 4) {
					targetSubAction.setChecked(true);
					subExplorerMode = 1;
				}

				// Saves the new mode, then rebuilds the page; with no model loaded this shows the
				// blank page.
				savePrefSubExplorerMode(userId);
				refresh(curTextModel);    
			}
		};
		targetSubAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/TargetSub.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		targetSubAction.setToolTipText(Messages.SubExplorerView_TargetSubAction_ToolTipText);
		
			
		// Toggles the base text and keeps target text as it was: 1↔2 and 3↔4.
		baseSubAction = new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			public void run() {
				int tempSubMode = subExplorerMode;
				/** 切换基本母语显示 */
				if (tempSubMode == 1) {
					baseSubAction.setChecked(true);
					subExplorerMode = 2;
				}
				if (tempSubMode == 2) {
					baseSubAction.setChecked(false);
					subExplorerMode = 1;
				}
				if (tempSubMode == 3) {
					baseSubAction.setChecked(false);
					subExplorerMode = 4;
				}
				if (tempSubMode == 4) {
					baseSubAction.setChecked(true);
					subExplorerMode = 3;
				}
				
				savePrefSubExplorerMode(userId);
				refresh(curTextModel);    
			}
		};
		baseSubAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("com.zentetor.ui.rcp", "icons/full/etool16/BaseSub.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		baseSubAction.setToolTipText(Messages.SubExplorerView_BaseSubAction_ToolTipText);
		
		// Sets both boxes to match the mode loaded in the constructor: the target box is checked
		// for modes 1 and 2, the base box for modes 2 and 3.
		if (subExplorerMode == 1) {
			targetSubAction.setChecked(true);
			baseSubAction.setChecked(false);
		}
		if (subExplorerMode == 2) {
			targetSubAction.setChecked(true);
			baseSubAction.setChecked(true);
		}
		if (subExplorerMode == 3) {
			targetSubAction.setChecked(false);
			baseSubAction.setChecked(true);
		}
		if (subExplorerMode == 4) {
			targetSubAction.setChecked(false);
			baseSubAction.setChecked(false);
		}
	}

	/**
	 * 页面销毁.
	 */
	public void dispose() {
		super.dispose();
		// Only the director held at this time is unregistered.
		if (curDirector != null) {
			curDirector.getTextModelChangeProvider().removeTextModelChangeListener(this);
			curDirector.getTextChangeProvider().removeTextChangeListener(this);
		}
		ZentetorPlugin.getDefault().getDirectorManager().removeDirectorListener(this);
	}
	
	/**
	 * 初始化工具条。
	 */
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
		toolbarManager.add(targetSubAction);
		toolbarManager.add(baseSubAction);
		toolbarManager.add(wordKnownAction);
		toolbarManager.add(wordUnknownAction);
		toolbarManager.add(selTtsAction);
	}

	/**
	 * 初始化菜单。
	 */
	private void initializeMenu() {
	}

	/**
	 * 聚焦窗口。
	 */
	public void setFocus() {
	}

	/**
	 * 媒体管理器变更(新增、删除)的动作处理.
	 */
	public void handleDirectorChange(int type, IDirector director) {
		// On add, the given director becomes current and this view listens to it; on any remove,
		// curDirector is cleared and the removed director loses these listeners. Exceptions are
		// ignored.
		try {  
			if (type == DirectorContants.DIRECTOR_ADD) {
				if (director != null) {
					curDirector = director;
					director.getTextModelChangeProvider().addTextModelChangeListener(this);
					director.getTextChangeProvider().addTextChangeListener(this);
				}
			}
			if (type == DirectorContants.DIRECTOR_REMOVE) {
				if (director != null) {
					curDirector = null;
					director.getTextModelChangeProvider().removeTextModelChangeListener(this);
					director.getTextChangeProvider().removeTextChangeListener(this);
				}
			}
		} catch (Exception e) {
		}
	}

	/* 以下为异步回调的处理 */
	
	/**
	 * 字幕变更处理。
	 * @param textModel 字幕对象模型
	 * @param flag 变更类型
	 */
	public void textModelChange(ITextModel textModel, int flag) {
		// Browser calls must run on the display thread, so the model is stored and the page
		// rebuilt there.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				curTextModel = textModel;
				refresh(curTextModel);    
			}
		});
	}

	/**
	 * 改变生词状态、取消状态.
	 * @param known 已经知道 或者 不知道
	 */
	private void wordKnown(boolean known) {
		// Gets the selection through selScript, has selectWord derive a word from it, and records
		// the known flag for that word in userWord; an empty selection or word changes nothing.
		String word = null;

		boolean result = subBrowser.execute(selScript);
		if (!result) {
			return;
		}
		String select = (String)subBrowser.getData("selection"); //$NON-NLS-1$
		if (select != null && select.length() > 0) {
			word = selectWord.getSelectWord(select);		
			if (word != null && word.length() > 0) {	
				userWord.setKnownWord(word, known);
			}
		}
	}	
	
	/**
	 * 按目标文语音和语速生成 TTS 文本。
	 * @param text 目标文
	 */
	private String getTextTts(String text) {
		// The user's target rate string is parsed as an int and mapped to a TTS speed; the text is
		// escaped so characters such as < or ' cannot break the single-quoted voice and rate
		// markup.
		String ttsRate = RateUtils.getTtsRate(Integer.parseInt(user.getTargetRate()));
		String tts = new StringBuilder("<voice optional = 'name = ")	//$NON-NLS-1$
					.append(user.getTargetVoice())
					.append("'>")		//$NON-NLS-1$
						.append("<rate speed = '")		//$NON-NLS-1$
						.append(ttsRate)						.append("'>")			//$NON-NLS-1$
							.append(escapeHtml(text))
						.append("</rate>")  //$NON-NLS-1$
					.append("</voice>").toString();  //$NON-NLS-1$
		return tts;
	}
	
	/**
	 * 根据用户ID取得字幕解释视图参数。
	 * @param id 用户id
	 * @return 字幕解释视图参数
	 */
	private int getPrefSubExplorerMode(String id) {
		IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();
		// Key is the user id followed by "SubExplorerMode", e.g. user 42 gives
		// "42SubExplorerMode".
		String key = new StringBuilder(id).append("SubExplorerMode").toString();
		int mode = store.getInt(key);
		return mode;
	}
	
	/**
	 * 根据用户ID保存字幕解释视图参数。
	 * @param id 用户id
	 */
	private void savePrefSubExplorerMode(String id) {
		IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();
		String key = new StringBuilder(id).append("SubExplorerMode").toString();
		store.setValue(key, subExplorerMode);
		// Writes the plugin preferences out at once, so the mode is kept even if the view is not
		// closed normally.
		RcpWorkbenchPlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * 刷新整个页面
	 */
	private void refresh(ITextModel textModel) {
		// Builds the whole page from head, one fragment per item and end; replacing the page drops
		// the current mark, which the progress listener puts back on load. Errors from setText are
		// ignored.
		String html = htmlBlank;
 		if (textModel != null) {	
 			StringBuilder output = new StringBuilder();
 			output.append(htmlHead);
 			
 			int size = textModel.size();
 			for (int i = 0; i < size; i++) {
 				ITextItem textItem = textModel.get(i);
 				
 				String itemStr = getItemHtml(textItem);
 				output.append(itemStr);
 			}
 			
 			output.append(htmlEnd);
 			html = output.toString();
 		}
 		try {
 			subBrowser.setText(html);
 		} catch (Exception ex) {
		}
	}
	
	/**
	 * 将纯文本转换为 HTML 文本。
	 */
	private static String escapeHtml(String text) {
		// Replaces the five markup-special characters with entities, e.g. "Tom's <b>" becomes
		// "Tom&#39;s &lt;b&gt;"; the text must not be null.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 字幕 HTML.
	 */
	private String getItemHtml(ITextItem textItem) {
		// A null item leaves every string empty, so mode 1 and mode 3 write nothing for it.
		StringBuilder itemHtml = new StringBuilder();
		String targetText = "";
		String timeStamp = "";
		String timeHint = "";
		String baseText = "";
				
		if (textItem != null) {
			targetText = textItem.getTargetText(0);
			if (targetText != null) {
				// Escaping comes before the newline replacement so the inserted <br/> tags are not
				// escaped themselves.
				targetText = escapeHtml(targetText.trim());
	 			targetText = targetText.replace("\n", "<br/>");
			} else {
				targetText = "";
			}

			baseText = textItem.getBaseText(0);
			if (baseText != null) {
				baseText = escapeHtml(baseText.trim());
				baseText = baseText.replace("\n", "<br/>");
			} else {
				baseText = "";
			}

			// Stamp "id,start,end" that the status listener splits on commas, reading the start
			// from index 1.
			timeStamp = new StringBuilder(String.valueOf(textItem.getId()))
						.append(",")
						.append(textItem.getStartTime())
						.append(",")
						.append(textItem.getEndTime())
						.toString();

			// Starts with '" to close the JS string and onClick attribute opened by
			// blockPlayImgPre, then adds a title showing the start time as a hover hint.
			timeHint = new StringBuilder("'\" title='")
						.append(TimeUtils.getHMmSS(textItem.getStartTime()))
						.append("'").toString();
		}
 			
		/**  纯目标文模式  */
		if (subExplorerMode == 1 && targetText.length() > 0) {
			// Mode 1: a div with play icon, target span and sound icon; items with empty target
			// text are left out.
			itemHtml.append(new StringBuilder(divPre)
						.append(textItem.getId()).append(classPre)
						.append(blockPlayImgPre)
						.append(timeStamp)
						.append(timeHint)
						.append(blockPlayImgPost)
						.append(spanTTextClassPre)
						.append(textItem.getId()).append(classPre)
						.append(targetText).append(spanPost)
						.append(blockSoundImgPre)
						.append(textItem.getId())
						.append(blockSoundImgPost)
						.append(divPost)
						.toString());
		}
			
		/**  目标文与母文对照模式 */
		if (subExplorerMode == 2) {
			// Mode 2: the div and play icon are written only when at least one of the two texts is
			// non-empty.
			boolean targetValid = false;
			boolean baseValid = false;
				
			if (targetText.length() > 0) {
				targetValid = true;
			}
			if (baseText.length() > 0) {
				baseValid = true;
			}
			if (targetValid || baseValid) {
				itemHtml.append(new StringBuilder(divPre)
							.append(textItem.getId()).append(classPre)
							.append(blockPlayImgPre)
							.append(timeStamp)
							.append(timeHint)
							.append(blockPlayImgPost)
							.toString());
			}
				
			// The <br/> after the sound icon puts the base text on the next line.
			if (targetValid) {
				itemHtml.append(new StringBuilder(spanTTextClassPre)
							.append(textItem.getId()).append(classPre)
							.append(targetText).append(spanPost)
							.append(blockSoundImgPre)
							.append(textItem.getId())
							.append(blockSoundImgPost)
							.append("<br/>")
							.toString());
			}
				
			if (baseValid) {
				itemHtml.append(new StringBuilder(spanBTextClassPre)
							.append(textItem.getId()).append(classPre)
							.append(baseText).append(spanPost)
							.toString());
			}
				
			itemHtml.append(divPost);
		}
			
		/**  纯基本母文模式 */
		if (subExplorerMode == 3 && baseText.length() > 0) {
			// Mode 3 has no sound icon, because that icon's script reads the ttext span, which
			// this mode does not write.
			itemHtml.append(new StringBuilder(divPre)
						.append(textItem.getId()).append(classPre)
						.append(blockPlayImgPre)
						.append(timeStamp)
						.append(timeHint)
						.append(blockPlayImgPost)
						.append(spanBTextClassPre)
						.append(textItem.getId()).append(classPre)
						.append(baseText).append(spanPost)
						.append(divPost)
						.toString());
		}
		// Mode 4, or a mode whose text is empty, returns an empty string.
		return itemHtml.toString();
	}
	
	/**
	 * 字幕播放事件。
	 * @param textItem 当前字幕
	 * @param flag 类型
	 * @param milli 毫秒时间
	 */
	public void itemChange(ITextItem textItem, int flag, int milli) {
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
	 			try {
					// Removes the mark from the previously marked item by setting its class back
					// to notcuritem.
					ITextItem tempPreTextItem = preTextItem;
		 			if (tempPreTextItem != null) {
		 				String id = new StringBuilder("item")
		 							.append(tempPreTextItem.getId()).toString();
		 	 			subBrowser.execute(new StringBuilder("document.getElementById('")
		 	 							.append(id).append("').className='notcuritem'")	
		 	 							.toString());
		 			}
		 			
	 				// With no item given, the current model is searched using the time in milli.
	 				ITextItem tryItem = textItem;
	 				if (textItem == null && (curTextModel != null)) {
	 					tryItem =  curTextModel.searchNext(milli);
	 				}
	 				
	 				// Stored even when null, so a later page load does not mark an old item again.
	 				preTextItem = tryItem;
	 				if (tryItem != null) {
	 					String id = new StringBuilder("item")
	 								.append(tryItem.getId()).toString();
	 					// Marks the item and scrolls only if it is out of view: above the top it
	 					// aligns to the top, below the bottom it aligns to the bottom. E.g.
	 					// offsetTop 800, height 40, scrollTop 500, clientHeight 300: 840 > 800, so
	 					// scrollIntoView(false).
	 					subBrowser.execute(new StringBuilder("var obj=document.getElementById('")
	 									.append(id).append("'); ")
	 									.append("obj.className='curitem';")	
	 									.append("var iOffsetTop=obj.offsetTop; ")
	 									.append("var iOffsetBottom=obj.offsetTop+obj.offsetHeight;")
	 									.append("var iScrollTop=document.body.scrollTop; ")
	 									.append("var iScrollBottom=document.body.scrollTop+document.body.clientHeight;")	
	 									.append("if(iOffsetTop<iScrollTop)" + 
	 											" {obj.scrollIntoView(true);}")	
	 									.append("if(iOffsetBottom>iScrollBottom)" + 
	 											" {obj.scrollIntoView(false);}")	
	 									.toString());
	 				}
	 			} catch (Exception ex) {
				}
			}
		});
	}
}
