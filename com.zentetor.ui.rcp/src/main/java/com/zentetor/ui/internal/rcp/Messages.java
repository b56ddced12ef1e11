/*
 * Holds the localized menu labels for the RCP workbench action bar; the static block has NLS fill
 * each public String field from the messages bundle entry whose key matches the field name, so a
 * renamed field needs its bundle key renamed too.
 */
package com.zentetor.ui.internal.rcp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zentetor.ui.internal.rcp.messages"; //$NON-NLS-1$
	public static String RcpWorkbenchActionBarAdvisor_CommandMenuManager_Text;
	public static String RcpWorkbenchActionBarAdvisor_FileMenuManager_Text;
	public static String RcpWorkbenchActionBarAdvisor_HelpMenuManager_Text;
	public static String RcpWorkbenchActionBarAdvisor_ShowViewMenuManager_Text;
	public static String RcpWorkbenchActionBarAdvisor_WindowMenuManager_Text;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
