/*
 * Waits for each start dialog in turn and answers it through its JFace button ids. A wrong
 * password must leave the login open with an error message, while the admin password must lead to
 * a workbench window in the language perspective.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.zentetor.ui.internal.rcp.dialogs.LicenseInputDialog;
import com.zentetor.ui.internal.rcp.dialogs.UserLoginDialog;

/** The start chain: licence dialog (Evaluate), login (a wrong password stays, the right one goes on), workbench. */
public class StartTest {

	/**
	 * UsersTest also uses this to get past the users manager's password prompt.
	 */
	static final String ADMIN_PASSWORD = "admin";

	@Test
	public void startsBehindLicenceAndLogin() {
		// Long timeouts allow for the program's first start, which runs on the UI thread while
		// this test waits.
		Shell licence = Ui.shellOf(LicenseInputDialog.class, 60000);
		assertNotNull("licence dialog shown", licence);
		Ui.pressButton(licence, IDialogConstants.CLIENT_ID + 1);

		Shell login = Ui.shellOf(UserLoginDialog.class, 60000);
		assertNotNull("login dialog shown", login);
		UserLoginDialog dialog = (UserLoginDialog) Ui.sync(login::getData);
		typePassword(login, "wrong");
		Ui.pressButton(login, IDialogConstants.OK_ID);
		assertTrue(Ui.sync(() -> !login.isDisposed() && dialog.getErrorMessage() != null));

		typePassword(login, ADMIN_PASSWORD);
		Ui.pressButton(login, IDialogConstants.OK_ID);
		assertTrue("workbench window open", Ui.waitFor(() -> PlatformUI.isWorkbenchRunning()
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null, 60000));
		assertEquals("com.zentetor.ui.languagePerspective", Ui.sync(() -> PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getPerspective().getId()));
	}

	private static void typePassword(Shell login, String password) {
		// The password field is recognised as the Text whose echo character is '*'.
		Ui.run(() -> Ui.find(login, Text.class, t -> t.getEchoChar() == '*').setText(password));
	}
}
