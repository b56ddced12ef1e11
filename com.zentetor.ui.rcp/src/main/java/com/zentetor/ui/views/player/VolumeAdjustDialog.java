/*
 * A dialog with one spinner that edits the current user's speech volume. The constructor takes the
 * user from the plug-in, createDialogArea loads the spinner from it, and okPressed writes the
 * value back; Cancel leaves the user unchanged.
 */
package com.zentetor.ui.views.player;

import com.zentetor.core.internal.User;
import com.zentetor.ui.ZentetorPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Sets the user's speech volume as a percentage of the media volume (100 = equally loud). PlayerView re-applies
 * its volume slider after open() returns.
 */
public final class VolumeAdjustDialog extends Dialog {

	private User user;

	private Spinner ttsVolumeSpinner;

	public VolumeAdjustDialog(Shell parentShell) {
		super(parentShell);
		user = ZentetorPlugin.getDefault().getUser();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PlayerView_VolumeMenuItem_Text);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		((GridLayout) container.getLayout()).numColumns = 2;

		Label ttsAvLabel = new Label(container, SWT.NONE);
		ttsAvLabel.setText(Messages.VolumeAdjustDialog_TtsAvLabel_Text);

		ttsVolumeSpinner = new Spinner(container, SWT.BORDER);
		// The arguments are selection, minimum 0, maximum 1000, 0 decimal digits, step 10 and page
		// 100, so the volume can be set from 0% to 1000% of the media volume.
		ttsVolumeSpinner.setValues(user.getTtsVolume(), 0, 1000, 0, 10, 100);

		return container;
	}

	protected void okPressed() {
		// The spinner is read before super.okPressed, because closing the dialog disposes its
		// widgets.
		user.setTtsVolume(ttsVolumeSpinner.getSelection());
		super.okPressed();
	}
}
