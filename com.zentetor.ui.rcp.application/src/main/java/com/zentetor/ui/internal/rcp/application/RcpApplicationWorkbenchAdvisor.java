/*
 * Configures the workbench that the application's start method runs: it gives each new window its
 * own window advisor, names the perspective the first window opens with, and turns on saving of
 * the window layout.
 */
package com.zentetor.ui.internal.rcp.application;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public final class RcpApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public final WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		// Called once per window, with that window's configurer.
		return new RcpApplicationWorkbenchWindowAdvisor(configurer);
	}

	public final String getInitialWindowPerspectiveId() {
		// Used when no saved layout is restored.
		return "com.zentetor.ui.languagePerspective";
	}

	public final void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);

		// The window layout is saved on exit and restored on the next start.
		configurer.setSaveAndRestore(true);
	}
}
