/*
 * Provides an Eclipse view with a wrapped pad in a large bold font, where the user types. When
 * Enter is pressed, the text from the last line delimiter up to the caret is compared against the
 * current director's target text or word. That segment is then rewritten with deletions struck out
 * in red and insertions in dark blue. The view follows the active director through
 * director-manager events, and its text and word listeners fill curTextItem and curWord, which the
 * Enter handler reads. Toolbar actions mark the selected word known or unknown, speak the
 * selection, and save the pad as RTF taken from the clipboard.
 */
package com.zentetor.ui.views.wordpad;

import com.zentetor.core.ITextChangeListener;
import com.zentetor.core.IWordsChangeListener;
import com.zentetor.core.internal.SelectWord;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.director.DirectorContants;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.text.ITextItem;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.utils.RateUtils;
import com.zentetor.utils.TextUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import name.fraser.neil.plaintext.diff_match_patch;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

public class WordpadView extends ViewPart implements IDirectorListener,
		ITextChangeListener, IWordsChangeListener {

	public static final String ID = "com.zentetor.ui.views.Wordpad";

	/**
	 * Shared defaults fetched at construction; wordKnown uses selectWord to reduce a selection to
	 * a word and userWord to record that word's known state.
	 */
	private UserWord userWord = UserWord.getDefault();
	private SelectWord selectWord = SelectWord.getDefault();

	private Action wordKnownAction;
	private Action wordUnknownAction;

	private Action selTtsAction;
	private Action saveRtfAction;

	private StyledText padStyledText;

	private ISynthesizer synthesizer;

	private User user;

	/**
	 * The director whose text and word providers this view is registered with, or null when none;
	 * handleDirectorChange replaces it on DIRECTOR_ADD and clears it on DIRECTOR_REMOVE.
	 */
	private IDirector curDirector;

	/**
	 * Latest values pushed by itemChange and wordsChange; the Enter handler picks one of them as
	 * the comparison target, and does nothing when both are null.
	 */
	private ITextItem curTextItem = null;
	private String curWord = null;

	/**
	 * One diff engine reused for every Enter comparison.
	 */
	private diff_match_patch dmp;

	public WordpadView() {
		synthesizer = ZentetorPlugin.getDefault().getSynthesizer();
		user = ZentetorPlugin.getDefault().getUser();
		dmp = new diff_match_patch();
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parentComposite) {
		Composite containerComposite = new Composite(parentComposite, SWT.NONE);
		containerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		padStyledText = new StyledText(containerComposite, SWT.WRAP);

		padStyledText.setForeground(SWTResourceManager.getColor(0, 102, 0));
		padStyledText.setBackground(SWTResourceManager.getColor(255, 255, 204));
		// Derives the pad font from the first FontData with doubled height plus bold, e.g. a 9 pt
		// regular font becomes 18 pt bold; the font is created here, so the dispose listener below
		// must free it with the widget.
		FontData fd = padStyledText.getFont().getFontData()[0];
		Font biggerBoldFont = new Font(padStyledText.getDisplay(),
				fd.getName(), fd.getHeight() * 2, fd.getStyle() | SWT.BOLD);
		padStyledText.setFont(biggerBoldFont);
		padStyledText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				biggerBoldFont.dispose();
			}
		});


		// Runs before the key is applied; event.doit is never cleared, so the Enter key is still
		// processed after the segment is rewritten.
		padStyledText.addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent event) {
				// 通过判断用户按回车键，给定当前什么内容到停止编辑断线之间取出进行比较。
				if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					// 首先取得当前光标位置
					int end = padStyledText.getCaretOffset();
					// 然后得到当前开始到光标位置的内容
					String textBefore = padStyledText.getTextRange(0, end);
					// 在这个内容中找到是否有换行符: the widget's own line delimiter, "\n" on GTK
					int returnPos = textBefore.lastIndexOf(padStyledText.getLineDelimiter());
					// Example: text "ab\ncd" with the caret at 5 and delimiter "\n" gives
					// returnPos 2, start 3, len 2, so only "cd" is compared; with no delimiter the
					// whole text before the caret is used.
					int start = 0;
					int len = 0;
					if (returnPos == -1) {
						// 如果内容中没有换行符，则从开始到换行的所有内容都是需要比较的
						start = 0;
						// 内容长度
						len = end;
					}
					if (returnPos != -1) {
						// 如果内容中有换行符，则从换行符之后到当前位置之间的内容是需要比较的
						start = returnPos + padStyledText.getLineDelimiter().length();
						// 需要比较的内容长度
						len = end - start;
					}
					// Keeps the segment start because start is advanced per diff below to place
					// each style range.
					int originStart = start;
					if (len > 0) {
						// 取得不带样式的当前需要比较的内容
						String strSource = textBefore.substring(start, end);
						// 需要比较的目的内容
						String strDest = null;
						if (curTextItem == null && curWord == null) {
							return;
						}
						// 当译文有内容,而跟踪位置（一个译句词汇片段）无内容时
						if (curTextItem != null && curWord == null) {
							// Uses the item's target text at index 0.
							strDest = curTextItem.getTargetText(0);
						}
						// 当译文无内容，而跟踪位置（一个译句词汇片段）有内容时
						if (curTextItem == null && curWord != null) {
							strDest = curWord;
						}
						// 如果译文有内容，并且跟踪位置也有内容时
						if (curTextItem != null && curWord != null) {
							// 看看跟踪位置的内容长度到底有多少
							int curWordLen = curWord.split(" ").length;
							// 比较一开始确认的用户跟踪开始到光标结束的内容
							int curSourceLen = strSource.split(" ").length;
							if (curWordLen >= curSourceLen) {
								strDest = curWord;
							} else {
								strDest = curTextItem.getTargetText(0);
							}
						}
						// 如果全部以上分析下来还没有目的源字符串可以比较时，返回
						if (strDest == null) {
							return;
						}
						// An empty target leaves the typed segment untouched.
						if (strDest.length() > 0) {
							// 开始比较两个源
							ArrayList<StyleRange> styleRangeList = new ArrayList<StyleRange>();
							// DELETE runs hold text only in the typed segment, INSERT runs text
							// only in the target, and EQUAL runs text in both.
							LinkedList<diff_match_patch.Diff> diffList = dmp.diff_main(strSource,
									strDest);
							// 在比较的时候随时将比较结果不同的给予特殊的显示，以便用户发现错误
							StringBuilder sd = new StringBuilder();
							StyleRange sr = null;
							// Every run's text is appended, so the result merges typed and
							// expected characters; e.g. runs EQUAL "c", DELETE "a", INSERT "u",
							// EQUAL "t" rebuild "caut" with a red struck "a" and a blue "u".
							for (diff_match_patch.Diff aDiff : diffList) {
								switch (aDiff.operation) {
								case DELETE:
									sd.append(aDiff.text);
									sr = new StyleRange();
									sr.foreground = SWTResourceManager
											.getColor(SWT.COLOR_RED);
									sr.start = start;
									sr.length = aDiff.text.length();
									sr.strikeout = true;
									sr.strikeoutColor = SWTResourceManager
											.getColor(SWT.COLOR_RED);
									styleRangeList.add(sr);
									break;
								case INSERT:
									sd.append(aDiff.text);
									sr = new StyleRange();
									sr.foreground = SWTResourceManager
											.getColor(SWT.COLOR_DARK_BLUE);
									sr.start = start;
									sr.length = aDiff.text.length();
									styleRangeList.add(sr);
									break;
								case EQUAL:
									sd.append(aDiff.text);
									break;
								default:
									break;
								}
								// Advanced for every operation, since every run is in sd; this
								// keeps each range's start aligned with the rebuilt string.
								start += aDiff.text.length();
							}
							// The segment of length len is replaced by the merged string, so the
							// line grows by the length of all inserted runs.
							padStyledText.replaceTextRange(originStart, len,
									sd.toString());

							// Replacing styles over the whole new segment clears any earlier
							// styling there, so EQUAL runs revert to the default look.
							padStyledText.replaceStyleRanges(originStart, sd
									.length(), styleRangeList
									.toArray(new StyleRange[styleRangeList
											.size()]));
						}
					}
				}
			}
		});
		// The actions must exist before initializeToolBar adds them.
		createActions();
		initializeToolBar();
		initializeMenu();

		IContextService contextService = getSite()
				.getService(IContextService.class);
		contextService.activateContext("com.zentetor.ui.wordpadContext");

		// Registers for later director changes, then attaches to whatever director is current
		// right now.
		ZentetorPlugin.getDefault().getDirectorManager()
				.addDirectorListener(this);
		curDirector = ZentetorPlugin.getDefault().getCurAvDirector();
		if (curDirector != null) {
			curDirector.getTextChangeProvider().addTextChangeListener(this);
			curDirector.getWordsChangeProvider().addWordsChangeListener(this);
		}
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Create the actions
		{
			wordKnownAction = new Action("") {
				public void run() {
					// The known and unknown actions differ only in the flag passed to wordKnown.
					wordKnown(true);
				}
			};
			wordKnownAction.setImageDescriptor(ResourceManager
					.getPluginImageDescriptor("com.zentetor.ui.rcp",
							"icons/full/etool16/WordKnown.gif"));
			wordKnownAction
					.setToolTipText(Messages.WordpadView_WordKnownAction_ToolTipText);
		}
		{
			wordUnknownAction = new Action("") {
				public void run() {
					wordKnown(false);
				}
			};
			wordUnknownAction.setImageDescriptor(ResourceManager
					.getPluginImageDescriptor("com.zentetor.ui.rcp",
							"icons/full/etool16/WordUnknown.gif"));
			wordUnknownAction
					.setToolTipText(Messages.WordpadView_WordUnknownAction_ToolTipText);
		}
		{
			selTtsAction = new Action("") {
				public void run() {
					// An empty selection does nothing.
					String text = padStyledText.getSelectionText();
					if (text.length() > 0) {
						text = getTextTts(text);
						if (curDirector != null) {
							// 手动暂停
							curDirector.pause(IDirector.PAUSE_PURGE);
							curDirector.setAutoPause(true);
						}

						synthesizer.cancel();
						synthesizer.speakXML(text);
					}
				}
			};
			selTtsAction.setImageDescriptor(ResourceManager
					.getPluginImageDescriptor("com.zentetor.ui.rcp",
							"icons/full/etool16/Sound.gif"));
			selTtsAction
					.setToolTipText(Messages.WordpadView_SelTtsAction_ToolTipText);
		}
		{
			saveRtfAction = new Action("") {
				public void run() {
					// Copies the whole pad to the clipboard to obtain SWT's RTF rendering, then
					// restores the user's selection; the clipboard keeps the copied pad content
					// afterwards.
					Point oldSelect = padStyledText.getSelection();
					padStyledText.selectAll();
					padStyledText.copy();
					padStyledText.setSelection(oldSelect);
					RTFTransfer rtfTransfer = RTFTransfer.getInstance();
					Clipboard cb = new Clipboard(padStyledText.getDisplay());
					String rtfText = (String) cb.getContents(rtfTransfer);
					cb.dispose();
					// 剪贴板中没有RTF内容时返回
					if (rtfText == null) {
						return;
					}
					// Replaces the first 11 characters of the copied RTF with a header naming code
					// page 936; this relies on the clipboard RTF being at least 11 characters
					// long.
					rtfText = "{\\rtf1\\ansi\\ansicpg936" + rtfText.substring(11);
					// 弹出保存文件对话框
					FileDialog dialog = new FileDialog(padStyledText.getShell(), SWT.SAVE);
					// 设置对话框标题
					dialog.setText(Messages.WordpadView_SaveRtfFileDialog_Text);
					// 过滤文件扩展名类型为rtf
					String[] filterExt = { "*.rtf" };
					dialog.setFilterExtensions(filterExt);
					String[] filterNames = { Messages.WordpadView_SaveRftFileDialog_FilterName_Rtf };
					dialog.setFilterNames(filterNames);
					// With overwrite on, the dialog asks for confirmation when the chosen file
					// exists.
					dialog.setOverwrite(true); // 配置是否提示已存在的文件
					String path = dialog.open();
					
					// open returns null when the dialog is cancelled, and then nothing is written.
					if (path != null) {
						File rtfFile = new File(path); // 建立File对象
						BufferedWriter out = null; // 定义写出缓冲流对象
						OutputStream ops = null; // 定义字节输出流
						
						try {
							// A file that cannot be opened is reported in an error dialog and
							// nothing is written.
							ops = new FileOutputStream(rtfFile);
						} catch (FileNotFoundException e) {
							MessageDialog.openError(padStyledText.getShell(),
									Messages.WordpadView_SaveRtfFileDialog_Text, e.getLocalizedMessage());
							return;
						}
						
						// OutputStreamWriter without a charset encodes with the platform default.
						out = new BufferedWriter(new OutputStreamWriter(ops));
						
						try {
							out.write(rtfText); // 将指定字符数据写入字符输出流
							out.close(); // 关闭流
						} catch (IOException e) {
							// On a write failure the raw stream is closed, any error from that
							// close is ignored, and the write error is shown.
							try {
								ops.close();
							} catch (IOException e1) {
							}
							MessageDialog.openError(padStyledText.getShell(),
									Messages.WordpadView_SaveRtfFileDialog_Text, e.getLocalizedMessage());
							return;
						}
					}
				}
			};
			saveRtfAction.setImageDescriptor(ResourceManager
					.getPluginImageDescriptor("com.zentetor.ui.rcp",
							"icons/full/etool16/Save.gif"));
			saveRtfAction
					.setToolTipText(Messages.WordpadView_SaveRftAction_ToolTipText);
		}
	}

	@Override
	public void dispose() {
		// Undoes the registrations made in createPartControl and handleDirectorChange, so the
		// providers and the manager stop calling into a disposed view.
		super.dispose();
		if (curDirector != null) {

			curDirector.getTextChangeProvider().removeTextChangeListener(this);
			curDirector.getWordsChangeProvider().removeWordsChangeListener(
					this);
		}
		ZentetorPlugin.getDefault().getDirectorManager()
				.removeDirectorListener(this);
	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars()
				.getToolBarManager();

		toolbarManager.add(wordKnownAction);
		toolbarManager.add(wordUnknownAction);
		toolbarManager.add(selTtsAction);
		toolbarManager.add(saveRtfAction);
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {

	}

	@Override
	public void setFocus() {
	}

	/**
	 * On DIRECTOR_ADD the given director becomes current and this view subscribes to it; on
	 * DIRECTOR_REMOVE curDirector is cleared and the given director is unsubscribed. Any exception
	 * is caught and ignored, leaving state as far as it got.
	 */
	@Override
	public void handleDirectorChange(int type, IDirector director) {
		try {
			// 1: 当前导演已切换
			if ((type == DirectorContants.DIRECTOR_ADD)
					&& (director != null)) {
				curDirector = director;
				director.getTextChangeProvider().addTextChangeListener(this);
				director.getWordsChangeProvider().addWordsChangeListener(this);
			}

			// 2: 当前导演已移除
			if ((type == DirectorContants.DIRECTOR_REMOVE)
					&& (director != null)) {
				curDirector = null;
				director.getTextChangeProvider().removeTextChangeListener(this);
				director.getWordsChangeProvider().removeWordsChangeListener(
						this);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void itemChange(ITextItem textItem, int flag, int milli) {
		// Only stored here; the Enter handler reads it later.
		curTextItem = textItem;
	}

	@Override
	public void wordsChange(String[] words, String[] xsltTexts, int flag) {
		// curWord is kept only when exactly one word arrives; null, empty or multi-word arrays
		// clear it.
		curWord = null;
		if (words != null && words.length == 1) {
			curWord = words[0];
		}
	}

	/**
	 * 切换词汇的认知状态
	 */
	private void wordKnown(boolean known) {
		String word = null;

		// The selection is reduced to one word by selectWord; an empty selection or a null or
		// empty result changes nothing.
		String select = padStyledText.getSelectionText();
		if (select.length() > 0) {
			word = selectWord.getSelectWord(select);
			if (word != null && word.length() > 0) {
				userWord.setKnownWord(word, known);
			}
		}
	}

	public void clearInput() {
		// Clearing the text also drops every diff style range.
		padStyledText.setText("");
	}

	private String getTextTts(String text) {
		// parseInt throws NumberFormatException if the user's target rate is not an integer
		// string.
		int targetRate = Integer.parseInt(user.getTargetRate());
		String speed = RateUtils.getTtsRate(targetRate);
		// 转义XML特殊字符，避免破坏语音合成标记
		String escaped = TextUtils.escapeXml(text);
		// With voice V and speed S this builds "<voice optional = 'name = V'><rate speed =
		// 'S'>escaped text</rate></voice>" for speakXML.
		text = "<voice optional = 'name = "
				+ user.getTargetVoice()
				+ "'>"
				+ "<rate speed = '"
				+ speed
				+ "'>"
				+ escaped
				+ "</rate>" + "</voice>";

		return text;
	}
}
