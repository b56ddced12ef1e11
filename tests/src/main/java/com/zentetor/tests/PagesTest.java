/*
 * Drives the Dict, Wordboard and Player views on the UI thread and checks what their pages and
 * widgets bring about: a spoken word, a word marked known, a moved hint and one seek request. Each
 * test shows its view, reads private widgets by reflection, then fires SWT events or page script.
 * Speech, page loads and hint updates finish later, so the results are polled with Ui.waitFor. The
 * seek test puts a recording proxy into the view's director field and restores the old value in a
 * finally block, so later tests see the real director.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.junit.Test;

import com.zentetor.core.internal.UserWord;
import com.zentetor.director.IDirector;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.dict.DictView;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.ui.views.wordboard.WordboardView;

/**
 * The pages reach their views through window.status (a sound icon speaks, a selection is marked
 * known), and the Win32 calls work: the down key in Dict's combo moves the hint, a click mid seek
 * bar seeks to half the media.
 */
public class PagesTest {

	/**
	 * Writes a private field by reflection. getDeclaredField finds only fields declared on the
	 * object's own runtime class, not inherited ones, so the name must belong to that class.
	 */
	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Waits for the element of a freshly set page, then for the page load to complete. */
	private static void waitForPage(Browser page, String selector) {
		// Polls the page's DOM through evaluate for up to 10 s until the selector matches, and
		// uses the selector as the assertion message. The selector is spliced into a double-quoted
		// script string, so it must not itself contain a double quote.
		assertTrue(selector, Ui.waitFor(() -> Boolean.TRUE.equals(page.evaluate("return document.querySelector(\"" + selector + "\") != null")), 10000));
		Ui.sleep(500);
	}

	@Test
	public void dictSoundIconSpeaksTheWord() throws Exception {
		// Views are shown and their fields read inside Ui.sync, because SWT widgets and the
		// workbench may only be touched on the UI thread.
		DictView dict = Ui.sync(() -> (DictView) Ui.show(DictView.ID));
		Browser page = Ui.sync(() -> (Browser) Ui.field(dict, "wordBrowser"));
		Ui.sync(() -> {
			((Combo) Ui.field(dict, "wordCombo")).setText("apple");
			Ui.click((Button) Ui.field(dict, "queryButton"));
			return null;
		});
		waitForPage(page, "img[onclick]");
		// A one-element array lets the listener lambda set a flag that the test thread reads
		// afterwards in waitFor.
		boolean[] spoken = new boolean[1];
		Ui.run(() -> {
			ISynthesizer synthesizer = ZentetorPlugin.getDefault().getSynthesizer();
			// Cancelling first keeps an utterance still running from earlier steps from ending
			// here and setting the flag before the icon is clicked.
			synthesizer.cancel();
			synthesizer.addSynthesizerEventListener(e -> spoken[0] |= e.eventCode == 1);
			page.execute("document.querySelector('img[onclick]').click()");
		});
		assertTrue("spoken", Ui.waitFor(() -> spoken[0], 5000));
	}

	@Test
	public void wordboardMarksTheSelectedWordKnown() throws Exception {
		WordboardView board = Ui.sync(() -> (WordboardView) Ui.show("com.zentetor.ui.views.Wordboard"));
		Browser page = Ui.sync(() -> (Browser) Ui.field(board, "wordBrowser"));
		assertFalse(UserWord.getDefault().isKnownWord("friend"));
		// The word sits in an element with id w, so the script below can find it and select its
		// text.
		board.wordsChange(new String[] { "a", "b" }, new String[] { "<p id='w'>friend</p>" }, 0);
		waitForPage(page, "#w");
		Ui.sync(() -> {
			// The action works on the page's current selection, so the range must cover the word
			// within the same UI-thread step, before run() is called.
			page.execute("var r = document.createRange(); r.selectNodeContents(document.getElementById('w'));"
					+ " getSelection().removeAllRanges(); getSelection().addRange(r);");
			((Action) Ui.field(board, "wordKnownAction")).run();
			return null;
		});
		assertTrue(UserWord.getDefault().isKnownWord("friend"));
	}

	@Test
	public void downKeyInTheWordComboMovesTheHint() throws Exception {
		DictView dict = Ui.sync(() -> (DictView) Ui.show(DictView.ID));
		Combo combo = Ui.sync(() -> (Combo) Ui.field(dict, "wordCombo"));
		org.eclipse.swt.widgets.List hints = Ui.sync(() -> (org.eclipse.swt.widgets.List) Ui.field(dict, "hintsList"));
		Ui.run(() -> {
			combo.setText("ap");
			// Two down-key events go through the combo's own listeners; afterwards the hint list
			// must stand at index 1 and the combo must show that hint's word.
			for (int i = 0; i < 2; i++) {
				Event e = new Event();
				e.keyCode = SWT.ARROW_DOWN;
				combo.notifyListeners(SWT.KeyDown, e);
			}
		});
		// The wait's result is not checked; if it timed out, the assertEquals that follows reports
		// the actual index and text.
		Ui.waitFor(() -> hints.getSelectionIndex() == 1, 3000);
		assertEquals("1 apply", Ui.sync(() -> hints.getSelectionIndex() + " " + combo.getText()));
	}

	@Test
	public void clickMidSeekBarSeeksToHalfTheMedia() throws Exception {
		List<Integer> seeks = new ArrayList<>();
		// The proxy records the first argument of every seekingNormal call and returns null for
		// every method it receives.
		IDirector director = (IDirector) Proxy.newProxyInstance(IDirector.class.getClassLoader(), new Class<?>[] { IDirector.class },
				(proxy, method, args) -> {
					if (method.getName().equals("seekingNormal"))
						seeks.add((Integer) args[0]);
					return null;
				});
		Ui.sync(() -> {
			PlayerView player = (PlayerView) Ui.show(PlayerView.ID);
			Scale seek = (Scale) Ui.field(player, "seekScale");
			// The old director is kept so that the finally block puts it back even if an event
			// handler throws.
			Object old = Ui.field(player, "director");
			set(player, "director", director);
			try {
				Event e = new Event();
				e.button = 1;
				// The press and release land at half the bar's pixel width; the assertion below
				// accepts any value within 2 of 500 to allow for rounding of that position.
				e.x = seek.getSize().x / 2;
				seek.notifyListeners(SWT.MouseDown, e);
				seek.notifyListeners(SWT.MouseUp, e);
			} finally {
				set(player, "director", old);
			}
			return null;
		});
		assertTrue(seeks.toString(), seeks.size() == 1 && Math.abs(seeks.get(0) - 500) <= 2);
	}
}
