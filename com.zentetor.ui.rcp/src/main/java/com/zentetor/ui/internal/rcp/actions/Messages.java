/*
 * Supplies the localized texts for the subtitle loading, media opening and user administration
 * actions. The static block has NLS assign each public String field the value of the same-named
 * key in the actions messages bundle. OpenLocalAvAction also uses the LoadLocalSubAction subtitle
 * dialog texts, so those keys serve both actions.
 */
package com.zentetor.ui.internal.rcp.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zentetor.ui.internal.rcp.actions.messages"; //$NON-NLS-1$
	public static String LoadLocalSubAction_HintMsgDlg_Message;
	public static String LoadLocalSubAction_HintMsgDlg_Title;
	public static String LoadLocalSubAction_AllSupported;
	public static String LoadLocalSubAction_Lrc;
	public static String LoadLocalSubAction_Srt;
	public static String LoadLocalSubAction_Lrc2;
	public static String LoadLocalSubAction_Srt2;
	public static String LoadLocalSubAction_SubFileDialog_Text;
	public static String LoadLocalSubAction_SubFormatMsgDlg_Message;
	public static String LoadLocalSubAction_SubFormatMsgDlg_Title;
	public static String OpenLocalAvAction_AllFormats;
	public static String OpenLocalAvAction_AvFileDialog_Text;
	public static String OpenLocalAvAction_AvFormatMsgDlg_Message;
	public static String OpenLocalAvAction_AvFormatMsgDlg_Title;
	public static String OpenLocalAvAction_CommonAudioFormats;
	public static String OpenLocalAvAction_CommonAVFormats;
	public static String OpenLocalAvAction_CommonVideoFormats;
	public static String OpenLocalAvAction_Window_Title;
	/**
	 * Shown just before the workbench restarts after the user dialog reports a change.
	 */
	public static String UsersAdminAction_RestartMsgDlg_Message;
	public static String UsersAdminAction_RestartMsgDlg_Title;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
