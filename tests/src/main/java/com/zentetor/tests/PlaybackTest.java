/*
 * Opens a generated 10 s silent WAV together with its subtitle in the Player view. It then checks
 * playback order, the trial stop, the speech volume, an unplayable file, run-mode speech with the
 * fragment buttons, subtitle loading and the Recorder view. Each playing test goes through open(),
 * which loads the file into the view's page as a drop would and waits for the plugin's current
 * director. open() also hooks a one-shot director listener that copies every announced subtitle
 * text into texts. After each test, stopAndCloseHints closes any message dialog still open and
 * presses Stop.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zentetor.director.DirectorContants;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.player.Messages;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.ui.views.recorder.RecorderView;
import com.zentetor.ui.views.subboard.SubboardView;

/** A media file and its subtitle played fragment by fragment in the Player view; recording in the Recorder view. */
public class PlaybackTest {

	/**
	 * These are the subtitle texts expected as the first and second items, in that order.
	 */
	private static final String ITEM1 = "The plane will take off soon.", ITEM2 = "Please sit down and read the book.";

	/**
	 * Written once for the class by writeMedia and shared by every test, some of which put other
	 * files in the same folder.
	 */
	private static File media;

	/** Subtitle texts of the director's item events, in order. */
	private final List<String> texts = Collections.synchronizedList(new ArrayList<>());

	/** Set by the end of an utterance of the director's synthesizer. */
	private volatile boolean spoken;

	@BeforeClass
	public static void writeMedia() throws Exception {
		// A space in the path, as a file dropped on the Player's page arrives with %20 in its URI.
		File dir = new File(System.getProperty("user.home"), "play media");
		media = SampleMedia.write(dir);
	}

	@After
	public void stopAndCloseHints() {
		Ui.run(() -> {
			// Message dialogs are recognised by their shell data; any still open, such as the
			// trial hint, are closed before Stop is pressed.
			for (Shell s : PlatformUI.getWorkbench().getDisplay().getShells())
				if (s.getData() instanceof MessageDialog)
					((MessageDialog) s.getData()).close();
			click(Messages.PlayerView_StopButton_ToolTipText);
		});
	}

	@Test
	public void playsItemsInOrderUpToTheTrialLimit() {
		// open() has to come first, because it installs the item listener before playback
		// announces any item.
		IDirector director = open();
		// The trial refuses the third item (it starts past a third of the 10 s) with a hint, and pauses.
		assertNotNull("trial hint", Ui.shellOf(MessageDialog.class, 15000));
		assertEquals("[" + ITEM1 + ", " + ITEM2 + "]", texts.toString());
		assertTrue(director.getStopFlag());
		assertEquals(2, director.getState());
	}

	@Test
	public void speechGetsItsShareOfTheMediaVolume() throws Exception {
		com.zentetor.core.internal.User user = ZentetorPlugin.getDefault().getUser();
		int volume = user.getVolume(), share = user.getTtsVolume();
		// The shared user's settings are changed on the UI thread and put back in the finally
		// block, so later tests keep the original volumes.
		Ui.run(() -> {
			user.setVolume(40);
			user.setTtsVolume(150);
		});
		try {
			// With volume 40 and a share of 150, the director opened afterwards must hold 60 in
			// its ttsVolume field, which is 150 percent of 40.
			assertEquals(60, Ui.field(open(), "ttsVolume"));
		} finally {
			Ui.run(() -> {
				user.setVolume(volume);
				user.setTtsVolume(share);
			});
		}
	}

	@Test
	public void unplayableFileLeavesNoDirectorBehind() throws Exception {
		open();
		File notes = new File(media.getParentFile(), "notes.txt");
		Files.write(notes.toPath(), "no media".getBytes());
		// This runs asynchronously because loading the text file brings up a modal message dialog,
		// and a synchronous call would not return while it is open. The test thread waits for that
		// dialog and presses OK.
		Display.getDefault().asyncExec(() -> Ui.find(view().getVideoWindow(), Browser.class, b -> true).setUrl("file://" + notes));
		Ui.pressButton(Ui.shellOf(MessageDialog.class, 10000), IDialogConstants.OK_ID);
		// Both the plugin's current director and the view's own director field must be cleared.
		assertNull(ZentetorPlugin.getDefault().getCurAvDirector());
		assertNull(Ui.sync(() -> Ui.field(view(), "director")));
	}

	@Test
	public void runModeSpeaksSentenceAndFragmentButtonsMove() {
		// The run mode "Listen and learn" (seeded second) is chosen in the combo and switched on.
		Ui.run(() -> runMode(1));
		try {
			IDirector director = open();
			// The listener is added after open() on the UI thread, so it listens to this
			// director's synthesizer.
			Ui.run(() -> director.getSynthesizer().addSynthesizerEventListener(e -> spoken |= e.eventCode == 1));
			// Media, a 1 s break, then the sentence read aloud (about 2 s).
			assertTrue("sentence spoken", Ui.waitFor(() -> spoken, 20000));
			assertEquals(ITEM1, last());
			// Each fragment button moves by one item, so Next and then Previous returns to the
			// first sentence; last() reads the newest entry of texts.
			Ui.run(() -> click(Messages.PlayerView_NextFragButton_ToolTipText));
			assertEquals(ITEM2, last());
			Ui.run(() -> click(Messages.PlayerView_PreFragButton_ToolTipText));
			assertEquals(ITEM1, last());
		} finally {
			// The combo is put back to its first mode in finally, so later tests play without the
			// run mode.
			Ui.run(() -> runMode(0));
		}
	}

	@Test
	public void loadSubtitleShowsItsFirstText() throws Exception {
		IDirector director = open();
		director.pause(1);
		File sub = new File(media.getParentFile(), "other.srt");
		// The subtitle holds a single cue from 0.5 s to 2.5 s, so the text model must end up with
		// exactly one item carrying that text.
		Files.write(sub.toPath(), "1\n00:00:00,500 --> 00:00:02,500\nRead the book.\n".getBytes());
		Browser board = Ui.sync(() -> (Browser) Ui.field(Ui.show(SubboardView.ID), "subBrowser"));
		// File > Load Subtitle File..., then its file chooser
		Display.getDefault().asyncExec(() -> {
			MenuItem file = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItem(0);
			// Sending Show lets the menu's manager fill in its items before they are searched.
			// They are matched by contribution id, not by label.
			file.getMenu().notifyListeners(SWT.Show, new Event());
			for (MenuItem i : file.getMenu().getItems())
				if (i.getData() instanceof IContributionItem && "com.zentetor.ui.rcp.loadLocalSub".equals(((IContributionItem) i.getData()).getId()))
					i.notifyListeners(SWT.Selection, new Event());
		});
		Ui.chooseFile(sub.getPath());
		assertTrue(Ui.waitFor(() -> director.getTextModel().size() == 1, 10000));
		assertEquals("Read the book.", director.getTextModel().get(0).getTargetText(0));
		// The Subboard page is polled by script for the text of the ttext element; the script
		// returns an empty string while that element is absent.
		assertTrue(Ui.waitFor(() -> "Read the book.".equals(board.evaluate("var t = document.getElementById('ttext'); return t ? t.textContent : ''")), 5000));
	}

	/**
	 * select() alone sends no Selection event, so the combo's listeners are called by hand before
	 * the mode toggle is clicked.
	 */
	private static void runMode(int index) {
		Combo modes = Ui.find(view().getVideoWindow().getParent(), Combo.class,
				c -> Messages.PlayerView_ModeCombo_ToolTipText.equals(c.getToolTipText()));
		modes.select(index);
		modes.notifyListeners(SWT.Selection, new Event());
		click(Messages.PlayerView_ModeToggleButton_ToolTipText);
	}

	@Test
	public void recorderRecordsAndPlaysBack() {
		RecorderView view = Ui.sync(() -> (RecorderView) page().showView(RecorderView.ID));
		// The recordings list is picked out from other lists in the shell by its context menu of
		// four items.
		org.eclipse.swt.widgets.List list = Ui.sync(() -> Ui.find(view.getViewSite().getShell(),
				org.eclipse.swt.widgets.List.class, l -> l.getMenu() != null && l.getMenu().getItemCount() == 4));
		// The first toolbar item's action is run twice, 1.5 s apart; afterwards exactly one
		// recording must be listed.
		IAction rec = ((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[0])
				.getAction();
		Ui.run(rec::run);
		Ui.sleep(1500);
		Ui.run(rec::run);
		assertEquals(1, (int) Ui.sync(() -> list.getItemCount()));
		Ui.run(() -> {
			list.select(0);
			list.notifyListeners(SWT.Selection, new Event());
			// Selection followed by DefaultSelection, as a double click sends them, plays the
			// chosen recording.
			list.notifyListeners(SWT.DefaultSelection, new Event());
		});
		// The recording plays through FILE:// and its end (after about 1.5 s) releases the player.
		assertTrue(Ui.sync(() -> ZentetorPlugin.getDefault().getPlayerManager().getPlayer("RecorderViewPlayer")
				.getMediaSeeking().getDuration() >= 1000));
		// The player is polled until it is no longer registered under its name, which must happen
		// within 5 s.
		assertTrue(Ui.waitFor(() -> ZentetorPlugin.getDefault().getPlayerManager().getPlayer("RecorderViewPlayer") == null, 5000));
		// The context menu's item at index 1 is fired directly; the list must be empty afterwards.
		Ui.run(() -> list.getMenu().getItem(1).notifyListeners(SWT.Selection, new Event()));
		assertEquals(0, (int) Ui.sync(() -> list.getItemCount()));
	}

	/** Opens the media as the Player view does when a file is dropped on its page. */
	private IDirector open() {
		// The listener leaves inside its own callback, which the other listeners must not notice.
		ZentetorPlugin.getDefault().getDirectorManager().addDirectorListener(new IDirectorListener() {
			public void handleDirectorChange(int change, IDirector d) {
				if (change != DirectorContants.DIRECTOR_ADD)
					return;
				d.getTextChangeProvider().addTextChangeListener((item, act, pos) -> {
					if (item != null)
						texts.add(item.getTargetText(0));
				});
				ZentetorPlugin.getDefault().getDirectorManager().removeDirectorListener(this);
			}
		});
		Ui.run(() -> Ui.find(view().getVideoWindow(), Browser.class, b -> true).setUrl("file://" + media));
		assertTrue("director", Ui.waitFor(() -> ZentetorPlugin.getDefault().getCurAvDirector() != null, 10000));
		// The view's shell title must show the media's file name.
		assertEquals("sample.wav", Ui.sync(() -> view().getViewSite().getShell().getText()));
		return ZentetorPlugin.getDefault().getCurAvDirector();
	}

	private String last() {
		// Throws IndexOutOfBoundsException when no item text has been recorded yet.
		return texts.get(texts.size() - 1);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static PlayerView view() {
		return (PlayerView) page().findView(PlayerView.ID);
	}

	private static void click(String toolTip) {
		// Player buttons are found by their tooltip text, searched from the video window's parent
		// composite.
		Ui.click(Ui.find(view().getVideoWindow().getParent(), Button.class, b -> toolTip.equals(b.getToolTipText())));
	}
}
