package com.zentetor.ui.internal.rcp.application;

import com.zentetor.register.Register;
import com.zentetor.ui.internal.rcp.RcpWorkbenchPlugin;
import com.zentetor.ui.internal.rcp.dialogs.LicenseInputDialog;
import com.zentetor.ui.internal.rcp.dialogs.UserLoginDialog;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * This class controls all aspects of the application's execution
 */
public final class RcpApplication implements IApplication {

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public final Object start(IApplicationContext context) {
		// This is stored before the display and workbench are created.
		WorkbenchPlugin.getDefault().getPreferenceStore().setValue("use32Threading", true);
		
		Display display = PlatformUI.createDisplay();
		try {
			String lcv = RcpWorkbenchPlugin.getDefault().getPreferenceStore().getString("LICENSE_CODE");
			boolean valid = Register.validateRegCode(lcv);
			if (!valid) {
				// The workbench does not exist yet, so this dialog runs on the bare display.
				LicenseInputDialog lid = new LicenseInputDialog(display.getActiveShell());
				lid.open();
				if (lid.getReturnCode()==Dialog.CANCEL) {
					return IApplication.EXIT_OK;
				}
			}

			// The login runs before the workbench, like the licence, so Cancel ends the program here;
			// closing the workbench from inside its initialize leaves it running with no window.
			UserLoginDialog loginDialog = new UserLoginDialog(display.getActiveShell());
			// The splash ends first so the login dialog is not hidden behind it.
			Platform.endSplash();
			// Outside the workbench the dialog's data bindings need the display realm as default.
			Realm.runWithDefault(DisplayRealm.getRealm(display), () -> loginDialog.open());
			if (loginDialog.getReturnCode() == Dialog.CANCEL) {
				return IApplication.EXIT_OK;
			}
			
			// This blocks until the workbench closes. Only RETURN_RESTART maps to EXIT_RESTART.
			int returnCode = PlatformUI.createAndRunWorkbench(display, new RcpApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			} else {
				return IApplication.EXIT_OK;
			}
		} finally {
			// Runs on every path, including the early return on Cancel.
			display.dispose();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public final void stop() {
		// Before the workbench exists (licence or login dialog open) there is nothing to close.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// stop() may come from a non-UI thread, so closing runs on the display thread. The check
		// skips closing once the display is disposed.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
