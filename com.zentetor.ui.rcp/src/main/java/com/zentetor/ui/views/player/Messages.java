/*
 * Holds the player view's localized texts, plus one volume-dialog label, as public static String
 * fields. The static block has Eclipse NLS fill them from this package's messages bundle. Each
 * field is matched to the property key with exactly its own name, so renaming a field without
 * renaming its key leaves that text unloaded. Callers read the fields directly as tooltip, menu,
 * title and dialog text once the class is loaded.
 */
package com.zentetor.ui.views.player;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle: NLS looks for messages.properties in this package, plus locale
	 * variants of it, and picks the best match for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.zentetor.ui.views.player.messages"; //$NON-NLS-1$
	/**
	 * Each field stays null only until the static block runs; NLS gives a key the bundle lacks a
	 * placeholder text rather than leaving it null.
	 */
	public static String PlayerView_AbRepeatButton_ToolTipText;
	public static String PlayerView_AbSetButton_ToolTipText;
	public static String PlayerView_AllSupported;
	public static String PlayerView_AvFormatMsgDlg_Message;
	public static String PlayerView_AvFormatMsgDlg_Title;
	public static String PlayerView_AvRateScale_Fast;
	public static String PlayerView_AvRateScale_Faster;
	public static String PlayerView_AvRateScale_Fastest;
	public static String PlayerView_AvRateScale_Normal;
	public static String PlayerView_AvRateScale_Slow;
	public static String PlayerView_AvRateScale_Slower;
	public static String PlayerView_AvRateScale_Slowest;
	public static String PlayerView_AvRateScale_ToolTipText;
	public static String PlayerView_BaseRateScale_ToolTipText;
	public static String PlayerView_BaseVoiceCombo_ToolTipText;
	public static String PlayerView_CompareButton_ToolTipText;
	public static String PlayerView_CurFragButton_ToolTipText;
	public static String PlayerView_ExtraButton_ToolTipText;
	public static String PlayerView_Lrc;
	public static String PlayerView_Lrc2;
	public static String PlayerView_Menu_Compare_OriginalToRecord;
	public static String PlayerView_Menu_Compare_Syn;
	public static String PlayerView_Menu_Rec_PlayToRecord;
	public static String PlayerView_Menu_Rec_Record;
	public static String PlayerView_Menu_Rec_Syn;
	public static String PlayerView_ModeCombo_ToolTipText;
	public static String PlayerView_ModeEditButton_ToolTipText;
	public static String PlayerView_ModeToggleButton_ToolTipText;
	public static String PlayerView_MuteButton_ToolTipText;
	public static String PlayerView_NextFragButton_ToolTipText;
	public static String PlayerView_OrginPlayButton_ToolTipText;
	public static String PlayerView_PlayOrPauseButton_ToolTipText;
	public static String PlayerView_PreFragButton_ToolTipText;
	public static String PlayerView_RecButton_ToolTipText;
	public static String PlayerView_RecFailMsgDlg_Message;
	public static String PlayerView_RecFailMsgDlg_Title;
	public static String PlayerView_RecPlayButton_ToolTipText;
	public static String PlayerView_Srt;
	public static String PlayerView_Srt2;
	public static String PlayerView_StepToggleButton_ToolTipText;
	public static String PlayerView_TargetRateScale_ToolTipText;
	public static String PlayerView_TargetVoiceCombo_ToolTipText;
	public static String PlayerView_TryMsgDlg_Message;
	public static String PlayerView_TryMsgDlg_Title;
	public static String PlayerView_VolumeMenuItem_Text;
	public static String PlayerView_VolumeScale_ToolTipText;
	public static String PlayerView_Window_Title;
	public static String PlayerView_WordKnownButton_ToolTipText;
	public static String PlayerView_WordNextButton_ToolTipText;
	
	//Volume Adust Dialog
	public static String VolumeAdjustDialog_TtsAvLabel_Text;
	/**
	 * Field order has no effect on loading, so these PlayerView keys below the dialog heading are
	 * filled the same way as the ones above it.
	 */
	public static String PlayerView_StopButton_ToolTipText;
	public static String PlayerView_SubFileDialog_Text;
	public static String PlayerView_SubFormatMsgDlg_Message;
	public static String PlayerView_SubFormatMsgDlg_Title;
	public static String PlayerView_SubOverlayAction_ToolTipText;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instance is made; all access goes through the static fields.
	 */
	private Messages() {
	}
}
