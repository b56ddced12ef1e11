/*
 * Holds the dictionary view's button tooltips, which NLS fills in its static block by matching
 * these field names to keys in this package's messages bundle.
 */
package com.zentetor.ui.views.dict;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
	private static final String BUNDLE_NAME = "com.zentetor.ui.views.dict.messages"; //$NON-NLS-1$
	public static String DictView_KnownButton_ToolTipText;
	public static String DictView_NextButton_ToolTipText;
	public static String DictView_PreButton_ToolTipText;
	public static String DictView_QueryButton_ToolTipText;
	public static String DictView_UnknownButton_ToolTipText;
	static 
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
