/*
 * Opens the volume dialog from the slider's context menu, sets the speech share, and checks both
 * the stored value and that the slider level survives hiding and reopening the Player view. page
 * and volume are looked up anew on each call, since hiding the view disposes its widgets.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.ui.views.player.VolumeAdjustDialog;

/** The Player's volume menu opens VolumeAdjustDialog, whose OK stores the speech-to-media volume share. */
public class VolumeAdjustDialogTest {

	@Test
	public void volumeMenuSetsSpeechShare() {
		// asyncExec queues the menu selection, so this thread stays free to find and drive the
		// dialog it opens.
		Display.getDefault().asyncExec(() -> volume().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		Shell dialog = Ui.shellOf(VolumeAdjustDialog.class, 10000);
		assertNotNull("volume dialog shown", dialog);
		Ui.run(() -> Ui.find(dialog, Spinner.class, s -> true).setSelection(150));
		Ui.pressButton(dialog, IDialogConstants.OK_ID);
		// Pressing OK stores the spinner's 150 as the user's speech volume.
		assertEquals(150, ZentetorPlugin.getDefault().getUser().getTtsVolume());
		// the slider, now the speech level, keeps its place when the view opens again
		Ui.run(() -> {
			Scale volume = volume();
			volume.setSelection(60);
			volume.notifyListeners(SWT.Selection, new Event());
			page().hideView(page().findView(PlayerView.ID));
		});
		assertEquals(60, (int) Ui.sync(() -> {
			Ui.show(PlayerView.ID);
			return volume().getSelection();
		}));
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static Scale volume() {
		PlayerView view = (PlayerView) page().findView(PlayerView.ID);
		// The slider wanted is the Scale beside the video window that carries a context menu.
		return Ui.find(view.getVideoWindow().getParent(), Scale.class, s -> s.getMenu() != null);
	}
}
