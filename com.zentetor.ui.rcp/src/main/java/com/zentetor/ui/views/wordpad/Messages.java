/*
 * Holds localized texts for the word pad view: tooltips for four actions plus the title and RTF
 * filter name of a save file dialog, filled by NLS from the bundle by field name.
 */
package com.zentetor.ui.views.wordpad;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zentetor.ui.views.wordpad.messages"; //$NON-NLS-1$
	public static String WordpadView_SaveRftAction_ToolTipText;
	public static String WordpadView_WordKnownAction_ToolTipText;
	public static String WordpadView_WordUnknownAction_ToolTipText;
	public static String WordpadView_SelTtsAction_ToolTipText;
	public static String WordpadView_SaveRtfFileDialog_Text;
	public static String WordpadView_SaveRftFileDialog_FilterName_Rtf;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
