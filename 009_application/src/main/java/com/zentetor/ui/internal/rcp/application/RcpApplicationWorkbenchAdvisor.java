package com.zentetor.ui.internal.rcp.application;

import com.zentetor.ui.internal.rcp.dialogs.UserLoginDialog;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public final class RcpApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public final WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new RcpApplicationWorkbenchWindowAdvisor(configurer);
	}

	public final String getInitialWindowPerspectiveId() {
		return "com.zentetor.ui.languagePerspective";
	}

	public final void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);

		final Display display = Display.getDefault();
		UserLoginDialog bd = new UserLoginDialog(display.getActiveShell());
		// The splash ends first so the login dialog is not hidden behind it.
		Platform.endSplash();
		bd.open();
		if (bd.getReturnCode() == Dialog.CANCEL) {
			// Cancel closes the workbench, but this method still continues past this point.
			PlatformUI.getWorkbench().close();
		}

		// The window layout is saved on exit and restored on the next start.
		configurer.setSaveAndRestore(true);
	}
}
