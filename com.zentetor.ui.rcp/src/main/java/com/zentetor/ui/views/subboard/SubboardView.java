package com.zentetor.ui.views.subboard;

import com.zentetor.core.ITextChangeListener;
import com.zentetor.core.internal.SelectWord;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.director.DirectorContants;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.text.ITextItem;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.rcp.RcpWorkbenchPlugin;
import com.zentetor.ui.views.PageStatus;
import com.zentetor.utils.RateUtils;
import com.zentetor.utils.ResourceUtils;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public final class SubboardView extends ViewPart implements IDirectorListener,
		ITextChangeListener {

	/**
	 * HTML fragments that refresh joins together. The 'ttext' and 'btext' ids mark the target and
	 * base spans, and blockSoundImg reads its text from the 'ttext' span.
	 */
	private static String divSpanTTextClassPre = "<div style='text-align:center'><span class='textitem' id='ttext'>";
	private static String divSpanBTextClassPre = "<div style='text-align:center'><span class='textitem' id='btext'>";
	private static String spanClassPost = "</span>";
	private static String divClassPost = "</div>";
	private static String blockSoundImg =
			"<img src='resource/imgs/ttssound.gif' style='cursor:pointer' onClick=\"window.status= 'ttext://' + document.getElementById('ttext').innerText\"/>";

	/**
	 * Read once when the class loads and used as the page's base href, so relative paths such as
	 * resource/imgs/ttssound.gif resolve against it.
	 */
	private static String baseUrl = ResourceUtils.getBaseURL();

	/**
	 * Shown before the first item arrives and whenever refresh has nothing to show for the mode,
	 * for example mode 4, or mode 1 with empty target text.
	 */
	private static String htmlBlank =
			"<html><head><style type='text/css'>"
					+ "body {background-color: #FFFFCC}</style></head><body scroll='auto' topmargin='0'></body></html>";
	private static String htmlHead = "<html><head><base href='"
			+ baseUrl
			+ "'><style type='text/css'>"
			+ "body {background-color: #FFFFCC} .textitem {color: #006600;font-weight: bold;font-size: 150%}</style></head><body scroll='auto' topmargin='0'>";
	private static String htmlEnd = "</body></html>";

	private static String selScript = "window.status = 'sel://' + window.getSelection().toString()";
	private static String blankScript = "window.status = ''";

	public static final String ID = "com.zentetor.ui.views.Subboard";

	/**
	 * Shared instances: selectWord turns a raw selection into a word, and userWord records whether
	 * the user knows a word.
	 */
	private UserWord userWord = UserWord.getDefault();
	private SelectWord selectWord = SelectWord.getDefault();

	private Action targetSubAction;
	private Action baseSubAction;
	private Action preTextAction;
	private Action nextTextAction;
	private Action wordKnownAction;
	private Action wordUnknownAction;
	private Action selTtsAction;

	private Browser subBrowser;

	private ISynthesizer synthesizer;
	private User user;
	/**
	 * Prefix of the preference key, so a user id of 7 stores its mode under "7SubMode".
	 */
	private String userId = "";
	private IDirector curDirector;

	private ITextItem curTextItem = null;
	/**
	 * refresh shows target only for 1, both texts for 2, base only for 3, and the blank page for 4
	 * or any other value.
	 */
	private int subMode = 1; //1:目标字幕 2:双语字幕 3:本土字幕 4:无字幕

	public SubboardView() {
		this.synthesizer = ZentetorPlugin.getDefault().getSynthesizer();
		this.user = ZentetorPlugin.getDefault().getUser();
		this.userId = String.valueOf(user.getUserId());
		//获取用户存储的字幕展示模式参数
		int tempSubMode = getPrefSubMode(this.userId);
		// getPrefSubMode gives 0 when no value has been stored, so 0 keeps the default mode 1.
		if (tempSubMode != 0) this.subMode = tempSubMode;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parentComposite) {
		Composite containerComposite = new Composite(parentComposite, SWT.NONE);
		containerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// PageStatus is installed on the browser before this view adds its own status listener.
		this.subBrowser = new Browser(containerComposite, SWT.NONE);
		PageStatus.install(this.subBrowser);
		this.subBrowser.addStatusTextListener(new StatusTextListener() {
			public void changed(StatusTextEvent event) {
				String status = event.text;

				if (status.startsWith("sel://")) //选词
				{
					subBrowser.setData("selection", status.substring(6));
					subBrowser.execute(blankScript);
					return;
				}

				if (status.startsWith("ttext://")) //朗读
				{
					String ttext = status.substring(8);
					subBrowser.execute(blankScript);

					if (ttext.length() > 0) {
						String ttsText = getTextTts(ttext);
						if (curDirector != null) {
							// The director is paused with purge and set to auto-pause, and any
							// current synthesizer output is cancelled before the new text is
							// spoken.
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
		this.subBrowser.setText(htmlBlank);

		createActions();
		initializeToolBar();
		initializeMenu();

		// Listeners are added only after the browser and actions exist, because text changes lead
		// to refresh and refresh writes to subBrowser. A director that already exists is attached
		// right away; later ones arrive through handleDirectorChange.
		ZentetorPlugin.getDefault().getDirectorManager().addDirectorListener(
				this);
		this.curDirector = ZentetorPlugin.getDefault().getCurAvDirector();
		if (curDirector != null)
			curDirector.getTextChangeProvider().addTextChangeListener(this);
	}

	private void createActions() {

		//pre  text
		this.preTextAction = new Action("") {
			public void run() {
				ITextItem textItem = null;
				if (curDirector != null) textItem = curDirector.getText(IDirector.TEXT_PRE);
				if (textItem != null) {
					curDirector.pause(IDirector.PAUSE_NORMAL);
					curDirector.setAutoPause(true);
				}
				curTextItem = textItem;
				refresh(textItem);
			}
		};
		this.preTextAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/Pre.gif"));
		this.preTextAction
				.setToolTipText(Messages.SubboardView_PreTextAction_ToolTipText);

		//next text
		this.nextTextAction = new Action("") {
			public void run() {
				ITextItem textItem = null;
				if (curDirector != null) textItem = curDirector.getText(IDirector.TEXT_NEXT);
				if (textItem != null) {
					curDirector.pause(IDirector.PAUSE_NORMAL);
					curDirector.setAutoPause(true);
				}
				curTextItem = textItem;
				refresh(textItem);
			}
		};
		this.nextTextAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/Next.gif"));
		this.nextTextAction
				.setToolTipText(Messages.SubboardView_NextTextAction_ToolTipText);

		//word    know
		this.wordKnownAction = new Action("") {
			public void run() {
				wordKnown(true);
			}
		};
		this.wordKnownAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/WordKnown.gif"));
		this.wordKnownAction
				.setToolTipText(Messages.SubboardView_WordKnownAction_ToolTipText);

		//word unknown
		this.wordUnknownAction = new Action("") {
			public void run() {
				wordKnown(false);
			}
		};
		this.wordUnknownAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/WordUnknown.gif"));
		this.wordUnknownAction
				.setToolTipText(Messages.SubboardView_WordUnknownAction_ToolTipText);

		//sel tts
		this.selTtsAction = new Action("") {
			public void run() {
				// execute returns false if the script could not run; in that case the stored
				// selection is not read.
				boolean result = subBrowser.execute(selScript);
				if (!result) return;

				String select = (String) subBrowser.getData("selection");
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
		this.selTtsAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/Sound.gif"));
		this.selTtsAction
				.setToolTipText(Messages.SubboardView_SelTtsAction_ToolTipText);

		//subMode
		this.targetSubAction = new Action("", Action.AS_CHECK_BOX) {
			public void run() {
				// Each branch tests the saved tempSubMode rather than subMode, so only one branch
				// runs. Testing subMode would let a 1 to 4 change fall into the 4 to 1 branch.
				int tempSubMode = subMode;
				if (tempSubMode == 1) {
					targetSubAction.setChecked(false);
					subMode = 4;
				}

				if (tempSubMode == 2) {
					targetSubAction.setChecked(false);
					subMode = 3;
				}

				if (tempSubMode == 3) {
					targetSubAction.setChecked(true);
					subMode = 2;
				}

				if (tempSubMode == 4) {
					targetSubAction.setChecked(true);
					subMode = 1;
				}

				savePrefSubMode(userId);

				refresh(curTextItem);
			}
		};
		this.targetSubAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/TargetSub.gif"));
		this.targetSubAction
				.setToolTipText(Messages.SubboardView_TargetSubAction_ToolTipText);

		// Turns base text on or off and keeps the target state: 1 and 2 swap, 3 and 4 swap. For
		// example, mode 1 becomes mode 2 and checks the action.
		this.baseSubAction = new Action("", Action.AS_CHECK_BOX) {
			public void run() {
				int tempSubMode = subMode;
				if (tempSubMode == 1) {
					baseSubAction.setChecked(true);
					subMode = 2;
				}

				if (tempSubMode == 2) {
					baseSubAction.setChecked(false);
					subMode = 1;
				}

				if (tempSubMode == 3) {
					baseSubAction.setChecked(false);
					subMode = 4;
				}

				if (tempSubMode == 4) {
					baseSubAction.setChecked(true);
					subMode = 3;
				}

				savePrefSubMode(userId);

				refresh(curTextItem);
			}
		};
		this.baseSubAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("com.zentetor.ui.rcp",
						"icons/full/etool16/BaseSub.gif"));
		this.baseSubAction
				.setToolTipText(Messages.SubboardView_BaseSubAction_ToolTipText);

		// Sets the checkboxes to match the loaded mode: target is checked for modes 1 and 2, base
		// for modes 2 and 3.
		if (this.subMode == 1) {
			this.targetSubAction.setChecked(true);
			this.baseSubAction.setChecked(false);
		}

		if (this.subMode == 2) {
			this.targetSubAction.setChecked(true);
			this.baseSubAction.setChecked(true);
		}

		if (this.subMode == 3) {
			this.targetSubAction.setChecked(false);
			this.baseSubAction.setChecked(true);
		}

		if (this.subMode == 4) {
			this.targetSubAction.setChecked(false);
			this.baseSubAction.setChecked(false);
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		// The text listener is removed from the current director, if there is one, and the view
		// also stops listening for director changes.
		if (curDirector != null)
			curDirector.getTextChangeProvider().removeTextChangeListener(this);
		ZentetorPlugin.getDefault().getDirectorManager()
				.removeDirectorListener(this);
	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars()
				.getToolBarManager();
		// Actions appear on the toolbar in this order: mode toggles, navigation, word marking,
		// speech.
		toolbarManager.add(this.targetSubAction);
		toolbarManager.add(this.baseSubAction);
		toolbarManager.add(this.preTextAction);
		toolbarManager.add(this.nextTextAction);
		toolbarManager.add(this.wordKnownAction);
		toolbarManager.add(this.wordUnknownAction);
		toolbarManager.add(this.selTtsAction);
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {

	}

	public void setFocus() {

	}

	/**
	 * A DIRECTOR_ADD switches to the new director and listens to its text changes. A
	 * DIRECTOR_REMOVE clears curDirector and detaches from the removed director. Exceptions thrown
	 * here are caught and discarded.
	 */
	public void handleDirectorChange(int type, IDirector director) {
		try {
			if (type == DirectorContants.DIRECTOR_ADD && director != null) {
				this.curDirector = director;
				director.getTextChangeProvider().addTextChangeListener(this);
			}

			if (type == DirectorContants.DIRECTOR_REMOVE && director != null) {
				this.curDirector = null;
				director.getTextChangeProvider().removeTextChangeListener(this);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * May be called off the UI thread, so the update is posted to the display thread, where SWT
	 * allows widget access. flag and decimalMs are not read.
	 */
	public void itemChange(final ITextItem textItem, int flag, int decimalMs) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				curTextItem = textItem;
				refresh(curTextItem);
			}
		});
	}

	/**
	 * Runs selScript to capture the current selection, reduces it to one word with selectWord, and
	 * records that word as known or unknown. Nothing is recorded if the selection is empty or
	 * yields no word.
	 */
	private void wordKnown(boolean known) {
		String word = null;
		boolean result = subBrowser.execute(selScript);
		if (!result) return;

		String select = (String) subBrowser.getData("selection");
		if (select != null && select.length() > 0) {
			word = selectWord.getSelectWord(select);
			if (word != null && word.length() > 0)
				userWord.setKnownWord(word, known);
		}
	}

	/**
	 * Replaces CRLF with a space, escapes the text, and wraps it in voice and rate markup using
	 * the user's target voice. The rate comes from RateUtils applied to getTargetRate parsed as an
	 * int, which throws if that value is not numeric.
	 */
	private String getTextTts(String text) {
		text = text.replace("\r\n", " ");
		String ttsRate = RateUtils.getTtsRate(Integer.parseInt(user
				.getTargetRate()));
		String tts = "<voice optional = 'name = "
				+ user.getTargetVoice()
				+ "'>"
				+ "<rate speed = '"
				+ ttsRate
				+ "'>"
				+ escapeHtml(text)
				+ "</rate>"
				+ "</voice>";

		return tts;
	}

	private int getPrefSubMode(String id) {

		IPreferenceStore store = RcpWorkbenchPlugin.getDefault()
				.getPreferenceStore();
		// Keys are per user, the user id followed by "SubMode". getInt returns 0 for a key with no
		// stored value.
		String key = id + "SubMode";
		int mode = store.getInt(key);
		return mode;
	}

	private void savePrefSubMode(String id) {
		IPreferenceStore store = RcpWorkbenchPlugin.getDefault()
				.getPreferenceStore();
		String key = id + "SubMode";
		// Stores the current subMode and saves the plugin preferences at once, so the mode is kept
		// across restarts.
		store.setValue(key, subMode);
		RcpWorkbenchPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b & 'c'" becomes "a&lt;b
	 * &amp; &#39;c&#39;". All other characters are copied unchanged.
	 */
	private static String escapeHtml(String text) {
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
	 * Builds the whole page from the item's target and base texts at index 0 and the current
	 * subMode, then replaces the browser content. A null item or null text counts as empty text.
	 */
	private void refresh(ITextItem textItem) {
		String targetText = "";
		String baseText = "";
		if (textItem != null) {
			targetText = textItem.getTargetText(0);
			if (targetText != null) {
				// Escaping runs before the newline swap so the inserted <br/> tags stay markup,
				// e.g. "a<b\nc" becomes "a&lt;b<br/>c".
				targetText = escapeHtml(targetText.trim());
				targetText = targetText.replace("\n", "<br/>");
			} else {
				targetText = "";
			}

			// The base text gets the same trim, escape and line-break treatment as the target
			// text.
			baseText = textItem.getBaseText(0);
			if (baseText != null) {
				baseText = escapeHtml(baseText.trim());
				baseText = baseText.replace("\n", "<br/>");
			} else {
				baseText = "";
			}
		}

		try {

			// Starts from the blank page. In mode 2 with both texts empty, the result is the
			// styled head and end with an empty body, not htmlBlank.
			String html = htmlBlank;
			if (this.subMode == 1 && targetText.length() > 0) //target
			{
				html = htmlHead + divSpanTTextClassPre + targetText
						+ spanClassPost + blockSoundImg + divClassPost
						+ htmlEnd;
			}

			if (this.subMode == 2) //base and target
			{
				StringBuilder text = new StringBuilder();
				if (targetText.length() > 0) {
					text.append(divSpanTTextClassPre + targetText
							+ spanClassPost + blockSoundImg + divClassPost);
				}
				if (baseText.length() > 0) {
					text.append(divSpanBTextClassPre + baseText + spanClassPost
							+ divClassPost);
				}
				html = htmlHead + text + htmlEnd;
			}

			// Mode 3 shows only the base span, with no speaker image, because that image reads the
			// 'ttext' span.
			if (this.subMode == 3 && baseText.length() > 0) //baseText
			{
				html = htmlHead + divSpanBTextClassPre + baseText
						+ spanClassPost + divClassPost + htmlEnd;
			}

			// Any exception while building or setting the page is caught and ignored.
			this.subBrowser.setText(html);
		} catch (Exception ex) {

		}

	}
}
