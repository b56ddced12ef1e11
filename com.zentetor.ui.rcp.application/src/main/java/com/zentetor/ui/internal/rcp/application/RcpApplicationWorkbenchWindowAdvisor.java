/*
 * Sets up each workbench window before it opens: the cool bar is hidden, and the window's action
 * bars come from the RcpWorkbenchActionBarAdvisor returned by createActionBarAdvisor.
 */
package com.zentetor.ui.internal.rcp.application;

import com.zentetor.ui.internal.rcp.RcpWorkbenchActionBarAdvisor;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * 这是工作窗口的一个建议城类。
 */
public final class RcpApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public RcpApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public final ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new RcpWorkbenchActionBarAdvisor(configurer);
	}

	public final void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// With the cool bar off, toolbar contributions have no visible strip in this window.
		configurer.setShowCoolBar(false);
	}
}
