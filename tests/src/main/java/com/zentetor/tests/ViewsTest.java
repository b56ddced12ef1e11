/*
 * Drives the dictionary, subtitle explorer and dictation pad views through their widgets and
 * embedded browser pages, and checks what each one shows. The helper dict fills the word combo and
 * clicks a named button, and js runs a script in a view's browser and returns the result as text
 * for the tests to compare. Widgets are reached by field names such as wordCombo and
 * padStyledText, so renaming those fields in the views breaks these tests.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.zentetor.core.internal.UserWord;
import com.zentetor.director.IDirector;
import com.zentetor.text.TextItem;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.dict.DictView;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.ui.views.subexplorer.SubExplorerView;
import com.zentetor.ui.views.wordpad.WordpadView;

/** The word and sentence views: Dict look-up and known words, SubExplorer's play link, Wordpad's dictation check. */
public class ViewsTest {

	/**
	 * Browser.evaluate runs the script as a function body, so each script must end in return;
	 * String.valueOf turns a null result into "null" instead of failing.
	 */
	private static String js(Browser page, String script) {
		return Ui.sync(() -> String.valueOf(page.evaluate(script)));
	}

	/** Types the word into Dict's combo and presses one of its buttons. */
	private static void dict(DictView dict, String word, String button) {
		Ui.sync(() -> {
			((Combo) Ui.field(dict, "wordCombo")).setText(word);
			Ui.click((Button) Ui.field(dict, button));
			return null;
		});
	}

	@Test
	public void dictShowsTheEntryOrJustAnUnknownWord() throws Exception {
		DictView view = Ui.sync(() -> (DictView) Ui.show(DictView.ID));
		Browser page = Ui.sync(() -> (Browser) Ui.field(view, "wordBrowser"));
		// The script yields the entry's headword and its number of explanations joined by "|", or
		// an empty string while no entry is shown; for example, "apples" must show the headword
		// "apple" with one explanation.
		String text = "var e = document.querySelector('.worditem'); return e ? e.textContent + '|' + document.querySelectorAll('.explains').length : ''";
		dict(view, "apples", "queryButton");
		assertTrue(Ui.waitFor(() -> js(page, text).equals("apple|1"), 5000));
		assertEquals("a round fruit with red or green skin", js(page, "return document.querySelector('.explains').textContent"));
		// An unknown word still gets an entry with the typed word as headword but no explanations,
		// giving "zzzz|0".
		dict(view, "zzzz", "queryButton");
		// The message is evaluated before the wait begins, so a failure shows what the page held
		// at that moment.
		assertTrue(js(page, text), Ui.waitFor(() -> js(page, text).equals("zzzz|0"), 5000));
	}

	@Test
	public void dictEnterInTheWordBoxShowsTheEntry() throws Exception {
		DictView view = Ui.sync(() -> (DictView) Ui.show(DictView.ID));
		Browser page = Ui.sync(() -> (Browser) Ui.field(view, "wordBrowser"));
		Ui.sync(() -> {
			Combo combo = (Combo) Ui.field(view, "wordCombo");
			// The shell is activated and the combo focused so the typed keys reach the combo;
			// clearing it first keeps "take" from being appended to an earlier word.
			combo.getShell().forceActive();
			combo.setText("");
			return combo.setFocus();
		});
		Ui.keys(0, "take\r");
		// Both must hold: the stack layout has brought the browser to the top, and the page shows
		// the entry's explanation.
		assertTrue(Ui.waitFor(() -> ((StackLayout) Ui.field(view, "stackLayout")).topControl == page
				&& js(page, "var e = document.querySelector('.explains'); return e ? e.textContent : ''").equals("to get hold of something"), 5000));
	}

	@Test
	public void dictKnownAndUnknownChangeTheUsersWords() throws Exception {
		DictView view = Ui.sync(() -> (DictView) Ui.show(DictView.ID));
		// The word must start unknown, and the test ends by marking it unknown again, leaving the
		// user's word list as it was found.
		assertFalse(UserWord.getDefault().isKnownWord("apply"));
		dict(view, "apply", "knownButton");
		assertTrue(UserWord.getDefault().isKnownWord("apply"));
		dict(view, "apply", "unknownButton");
		assertFalse(UserWord.getDefault().isKnownWord("apply"));
	}

	@Test
	public void subExplorerPlayLinkPlaysThatItem() throws Exception {
		File dir = Files.createTempDirectory("views").toFile();
		File media = SampleMedia.write(dir);
		SubExplorerView view = Ui.sync(() -> (SubExplorerView) Ui.show(SubExplorerView.ID));
		PlayerView player = Ui.sync(() -> (PlayerView) Ui.show(PlayerView.ID));
		Browser page = Ui.sync(() -> (Browser) Ui.field(view, "subBrowser"));
		try {
			Ui.sync(() -> {
				// openFile is private in PlayerView, so it is reached through reflection and given
				// the sample media path.
				Method open = PlayerView.class.getDeclaredMethod("openFile", String.class);
				open.setAccessible(true);
				return open.invoke(player, media.getPath());
			});
			IDirector director = ZentetorPlugin.getDefault().getCurAvDirector();
			String current = "var c = document.querySelector('.curitem'); return c ? c.id : ''";
			assertTrue(Ui.waitFor(() -> js(page, current).equals("item1"), 5000));
			director.pause(1);
			// The position is below 2500 before the click, so the range checked afterwards shows
			// the seek came from the click.
			assertTrue(director.getPlayer().getMediaSeeking().getCurrentPosition() < 2500);
			Ui.run(() -> page.execute("document.querySelector(\"#item2 img[src*='subplay']\").click()"));
			long position = director.getPlayer().getMediaSeeking().getCurrentPosition();
			assertTrue("at " + position, position >= 2500 && position < 5000);
			assertTrue(Ui.waitFor(() -> js(page, current).equals("item2"), 3000));
		} finally {
			// The player is stopped even when an assertion fails.
			Ui.run(player::stop);
		}
	}

	@Test
	public void wordpadMarksTheWrongWordOfADictatedLine() throws Exception {
		WordpadView view = Ui.sync(() -> (WordpadView) Ui.show(WordpadView.ID));
		StyledText pad = Ui.sync(() -> (StyledText) Ui.field(view, "padStyledText"));
		TextItem item = new TextItem();
		item.setTargetText("Thank you very much.", 0);
		Ui.run(() -> {
			view.itemChange(item, 0, 0);
			// The caret goes to the end so Enter is handled on the dictated second line; the first
			// line must come through unchanged.
			pad.setText("first line" + pad.getLineDelimiter() + "Thank you so much.");
			pad.setCaretOffset(pad.getCharCount());
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			enter.character = SWT.CR;
			pad.notifyListeners(SWT.KeyDown, enter);
		});
		String[] lines = Ui.sync(() -> pad.getText().split(pad.getLineDelimiter()));
		assertEquals("first line", lines[0]);
		// The wrong word "so" stays and the target word "very" is inserted right after it.
		assertEquals("Thank you sovery much.", lines[1]);
		StyleRange[] marks = Ui.sync(() -> pad.getStyleRanges());
		// Offset where the second line starts: the 10 characters of "first line" plus the
		// delimiter, e.g. 11 with "\n".
		int line = "first line".length() + Ui.sync(() -> pad.getLineDelimiter()).length();
		// "Thank you " is 10 characters, so "so" is marked at line + 10 with length 2, struck out
		// in red, and "very" at line + 12 with length 4, in dark blue without strikeout.
		assertEquals(2, marks.length);
		assertTrue(marks[0].start == line + 10 && marks[0].length == 2 && marks[0].strikeout
				&& marks[0].foreground.getRGB().equals(Ui.sync(() -> pad.getDisplay().getSystemColor(SWT.COLOR_RED).getRGB())));
		assertTrue(marks[1].start == line + 12 && marks[1].length == 4 && !marks[1].strikeout
				&& marks[1].foreground.getRGB().equals(Ui.sync(() -> pad.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE).getRGB())));
		// saving as RTF where no file can be made tells so
		Action save = (Action) Ui.field(view, "saveRtfAction");
		// asyncExec queues the action to run later on the UI thread, so this test can go on to
		// choose the file and answer the error dialog.
		Display.getDefault().asyncExec(save::run);
		Ui.chooseFile("/proc/pad.rtf");
		Shell error = Ui.shellOf(MessageDialog.class, 5000);
		assertNotNull("failure shown", error);
		Ui.pressButton(error, IDialogConstants.OK_ID);
		// Clearing the input leaves the pad empty for later tests.
		Ui.run(view::clearInput);
	}
}
