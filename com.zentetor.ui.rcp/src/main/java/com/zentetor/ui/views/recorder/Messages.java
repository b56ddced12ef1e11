/*
 * Supplies the recorder view's localized menu, tooltip and failure-dialog texts: the static block
 * has Eclipse NLS fill each public static String field from this package's messages bundle,
 * matching property keys to field names exactly.
 */
package com.zentetor.ui.views.recorder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; the file that is read follows the current locale.
	 */
	private static final String BUNDLE_NAME = "com.zentetor.ui.views.recorder.messages"; //$NON-NLS-1$
	public static String RecorderView_RecFailMsgDlg_Message;
	public static String RecorderView_RecFailMsgDlg_Title;
	public static String RecorderView_FreshMenuItem_Text;
	public static String RecorderView_RemoveMenuItem_Text;
	public static String RecorderView_RemoveAllMenuItem_Text;
	public static String RecorderView_ExtraAction_ToolTipText;
	public static String RecorderView_OpenFolderAction_ToolTipText;
	public static String RecorderView_RecordAction_ToolTipText;

	public static String RecorderView_PlayAction_ToolTipText;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
