/*
 * Holds the display text for the dialogs in this package as public static String fields, filled in
 * one pass from the properties bundle when the class is first used. Dialogs read the fields
 * directly; for example, AdminDialog takes its title from AdminDialog_Title and its window text
 * from AdminDialog_ShellText, so no lookup call is made where the text is used. The JVM runs the
 * static initializer once and finishes it before any field read completes, even with several
 * threads, so readers need no guard of their own. Because loading happens once, the text stays
 * fixed for the rest of the session.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings used by this plug-in.
 */
public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle. It resolves to messages.properties in this package, plus
	 * locale-suffixed variants; the static block loads it into the fields below.
	 */
	private static final String BUNDLE_NAME = "com.zentetor.ui.internal.rcp.dialogs.messages"; //$NON-NLS-1$

	/** AdminDialog */
	public static String AdminDialog_ErrorMessage;
	/**
	 * Each field name must equal a bundle key verbatim. Fields must stay public, static and
	 * non-final, because NLS assigns them by reflection. A field with no matching key gets a
	 * placeholder text naming that key instead of the real label.
	 */
	public static String AdminDialog_PasswordLabel_Text;
	/**
	 * AdminDialog uses this text in two places: as the window title in configureShell, and as the
	 * title of the error box shown when password validation throws.
	 */
	public static String AdminDialog_ShellText;
	/**
	 * Shown in the title area. AdminDialog sets it at the start of createDialogArea, before it
	 * builds the password row.
	 */
	public static String AdminDialog_Title;

	/** BusyIndicatorDialog */
	public static String BusyIndicatorDialog_ShellText;
	/**
	 * Label text placed above the indeterminate progress bar. That dialog has no buttons, so this
	 * label and the window text are all the user reads while waiting.
	 */
	public static String BusyIndicatorDialog_WaitLabel_Text;

	/** LicenseInputDialog */
	public static String LicenseInputDialog_ErrorMessage;
	public static String LicenseInputDialog_IdCodeLabel_Text;
	/**
	 * The comment heading each group is only for readers. NLS matches fields to keys by name, so
	 * the order and placement of groups have no effect on loading.
	 */
	public static String LicenseInputDialog_IdCopyButton_Text;
	/**
	 * LicenseInputDialog refers to this field by this exact name. Renaming it means changing the
	 * bundle key and that reference together.
	 */
	public static String LicenseInputDialog_LicenseCodeLable_Text;
	public static String LicenseInputDialog_Message;
	public static String LicenseInputDialog_ShellText;
	public static String LicenseInputDialog_Title;
	/**
	 * Ends in _Label, where most button keys here end in _Text. The bundle key must use this exact
	 * ending too, not the more common one.
	 */
	public static String LicenseInputDialog_EvaluateButton_Label;

	/** NewUserDialog */
	public static String NewUserDialog_BaseVoiceLabel_Text;
	/**
	 * Matching is case-sensitive, so the bundle key must repeat every capital letter of the field
	 * name exactly as written here.
	 */
	public static String NewUserDialog_ConfirmLabel_Text;
	public static String NewUserDialog_ErrorMessage_InvalidUserName;
	public static String NewUserDialog_StartCateLabel_Text;
	public static String NewUserDialog_TopCateLabel_Text;
	public static String NewUserDialog_Message;
	public static String NewUserDialog_NameLabel_Text;
	public static String NewUserDialog_PasswordLabel_Text;
	public static String NewUserDialog_ErrorMessage_PasswordNotConsistent;
	public static String NewUserDialog_ErrorMessage_WordCateNotValid;
	public static String NewUserDialog_ShellText;
	public static String NewUserDialog_TargetVoiceLabel_Text;
	public static String NewUserDialog_Title;

	/**  RunModeEditDialog */
	public static String RunModeEditDialog_CancelButtonLabel;
	/**
	 * Each key fills only the one field whose name matches it. A second widget that shows the same
	 * words therefore needs its own field and its own key.
	 */
	public static String RunModeEditDialog_OkButtonLabel;
	public static String RunModeEditDialog_CountTableColumn_Text;
	public static String RunModeEditDialog_EnableTableColumn_Text;
	public static String RunModeEditDialog_GroupDict;
	public static String RunModeEditDialog_GroupPlay;
	public static String RunModeEditDialog_GroupTableColumn_Text;
	public static String RunModeEditDialog_GroupSep;
	public static String RunModeEditDialog_GroupText;
	public static String RunModeEditDialog_ItemTableColumn_Text;
	public static String RunModeEditDialog_ItemAv;
	public static String RunModeEditDialog_ItemExplainS;
	public static String RunModeEditDialog_ItemsLabel_Text;
	public static String RunModeEditDialog_ItemSep;
	public static String RunModeEditDialog_ItemSpell;
	public static String RunModeEditDialog_ItemTextT;
	public static String RunModeEditDialog_ItemWordItem;
	public static String RunModeEditDialog_KindTableColumn_Text;
	public static String RunModeEditDialog_KindBasicExplain;
	public static String RunModeEditDialog_KindPlay;
	public static String RunModeEditDialog_KindSep;
	public static String RunModeEditDialog_KindText;
	public static String RunModeEditDialog_ModeLabel_Text;
	public static String RunModeEditDialog_RateCurrent;
	public static String RunModeEditDialog_RateTableColumn_Text;
	public static String RunModeEditDialog_RateFast;
	public static String RunModeEditDialog_RateFaster;
	public static String RunModeEditDialog_RateFastest;
	public static String RunModeEditDialog_RateNormal;
	public static String RunModeEditDialog_RateSlow;
	public static String RunModeEditDialog_RateSlower;
	public static String RunModeEditDialog_RateSlowest;
	public static String RunModeEditDialog_SaveMsgDlgMessage;
	public static String RunModeEditDialog_SaveMsgDlgTitle;
	public static String RunModeEditDialog_SilenceTableColumn_Text;
	public static String RunModeEditDialog_TipsLabel_Text;
	public static String RunModeEditDialog_ValidateMsgDlg_Message;
	public static String RunModeEditDialog_ValidateMsgDlg_Title;

	/** UpdateUserDialog */
	public static String UpdateUserDialog_BaseVoiceLabel_Text;
	public static String UpdateUserDialog_ClearButton_Text;
	public static String UpdateUserDialog_ClearButton_ToolTipText;
	public static String UpdateUserDialog_ConfirmLabel_Text;
	public static String UpdateUserDialog_StartCateLabel_Text;
	public static String UpdateUserDialog_TopCateLabel_Text;
	public static String UpdateUserDialog_Message;
	public static String UpdateUserDialog_NameLabel_Text;
	public static String UpdateUserDialog_PasswordLabel_Text;
	public static String UpdateUserDialog_ErrorMessage_PasswordNotConsistent;
	public static String UpdateUserDialog_ShellText;
	public static String UpdateUserDialog_TargetVoiceLabel_Text;
	public static String UpdateUserDialog_Title;
	public static String UpdateUserDialog_ErrorMessage_InvalidUserName;
	public static String UpdateUserDialog_ErrorMessage_WordCateNotValid;

	/** UserLoginDialog */
	public static String UserLoginDialog_ErrorMessage_InvalidPassword;
	public static String UserLoginDialog_PasswordLabel_Text;
	public static String UserLoginDialog_SavePasswordButton_Text;
	public static String UserLoginDialog_ShellText;
	public static String UserLoginDialog_Title;
	public static String UserLoginDialog_UsersManagerButton_Text;
	public static String UserLoginDialog_UserNameLabel_Text;

	/** UsersManagerDialog */
	public static String UsersManagerDialog_AdminDelMsgDlg_Message;
	public static String UsersManagerDialog_AdminDelMsgDlg_Title;
	public static String UsersManagerDialog_AllBackupFileDialog_FilterNames;
	public static String UsersManagerDialog_BackupAllButton_Text;
	public static String UsersManagerDialog_BackupUserButton_Text;
	public static String UsersManagerDialog_BackupUserFileDialog_Text;
	public static String UsersManagerDialog_BackupUsersFileDialog_Text;
	public static String UsersManagerDialog_CurUserMsgDlg_Message;
	public static String UsersManagerDialog_DelConfirmMsgDlg_Message;
	public static String UsersManagerDialog_DelConfirmMsgDlg_Title;
	public static String UsersManagerDialog_DeleteUserButton_Text;
	public static String UsersManagerDialog_FailedMsgDlg_Message;
	public static String UsersManagerDialog_MaxUserMsgDlg_Message;
	public static String UsersManagerDialog_MaxUserMsgDlg_Title;
	public static String UsersManagerDialog_NewUserButton_Text;
	public static String UsersManagerDialog_NoUserMsgDlg_Message;
	public static String UsersManagerDialog_RestoreAllButton_Text;
	public static String UsersManagerDialog_RestoreUserButton_Text;
	public static String UsersManagerDialog_RestoreUserConfirmMsgDlg_Message;
	public static String UsersManagerDialog_RestoreUserConfirmMsgDlg_Title;
	public static String UsersManagerDialog_RestoreUserFileDialog_Text;
	public static String UsersManagerDialog_RestoreUsersConfirmMsgDlg_Message;
	public static String UsersManagerDialog_RestoreUsersConfirmMsgDlg_Title;
	public static String UsersManagerDialog_RestoreUsersFileDialog_Text;
	public static String UsersManagerDialog_ShellText;
	public static String UsersManagerDialog_UpdateUserButton_Text;
	public static String UsersManagerDialog_UserBackupFileDialog_FilterNames;
	public static String UsersManagerDialog_UsersMsgDlg_Title;

	/** RunModeEditDialog */
	public static String RunModeEditDialog_AddModeButton_ToolTipText;
	/**
	 * These tool tips share the RunModeEditDialog prefix with the earlier block. Splitting the
	 * prefix across two blocks makes no difference to loading, so a new key for that dialog can go
	 * in either place.
	 */
	public static String RunModeEditDialog_DelModeButton_ToolTipText;
	public static String RunModeEditDialog_UpModeButton_ToolTipText;
	public static String RunModeEditDialog_DownModeButton_ToolTipText;
	public static String RunModeEditDialog_CopyModeButton_ToolTipText;
	public static String RunModeEditDialog_AddItemButton_ToolTipText;
	public static String RunModeEditDialog_DelItemButton_ToolTipText;
	public static String RunModeEditDialog_UpItemButton_ToolTipText;
	public static String RunModeEditDialog_DownItemButton_ToolTipText;

	/**
	 * Static initializers run in textual order, and the fields above have no initializer of their
	 * own. A field given an initializer and declared below this block would overwrite the loaded
	 * text with that value.
	 */
	static
	{
		// Runs once when the class is first used, so every field already holds its text by the
		// time any dialog reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private because the class only holds static text and is never
	 * instantiated.
	 */
	private Messages()
	{
	}
}
