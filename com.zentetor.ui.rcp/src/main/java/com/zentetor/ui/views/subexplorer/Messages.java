/*
 * Holds the localized tool-tip texts for the sub explorer view's toolbar actions; the static
 * initializer fills the public static fields from a message bundle when the class loads.
 */
package com.zentetor.ui.views.subexplorer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS assigns each key in it to the public static field
	 * with the same name.
	 */
	private static final String BUNDLE_NAME = "com.zentetor.ui.views.subexplorer.messages"; //$NON-NLS-1$

	public static String SubExplorerView_BaseSubAction_ToolTipText;
	public static String SubExplorerView_SelTtsAction_ToolTipText;
	public static String SubExplorerView_TargetSubAction_ToolTipText;
	public static String SubExplorerView_WordKnownAction_ToolTipText;
	public static String SubExplorerView_WordUnknownAction_ToolTipText;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
