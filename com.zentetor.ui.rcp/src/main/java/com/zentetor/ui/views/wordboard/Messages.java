/*
 * Holds the localized tooltip texts for the word board view's four toolbar actions; the static
 * block has NLS fill each public String field from the bundle entry whose key matches the field
 * name.
 */
package com.zentetor.ui.views.wordboard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zentetor.ui.views.wordboard.messages"; //$NON-NLS-1$
	public static String WordboardView_PreWordAction_ToolTipText;
	public static String WordboardView_NextWordAction_ToolTipText;
	public static String WordboardView_WordKnownAction_ToolTipText;
	public static String WordboardView_WordUnknownAction_ToolTipText;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
