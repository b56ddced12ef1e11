/*
 * String keys for UI actions, each a short dotted identifier shared between the code that
 * registers actions and the code that looks them up.
 */
package com.zentetor.ui;

public interface IZentetorActionConstants {
	public static final String OPEN_AV = "open.av";

	public static final String FILE_USERS = "open.users";
	public static final String OPEN_DOC = "open.doc";
	public static final String LOAD_SUB = "load.sub";
	public static final String CMD_AV = "cmd.av";
	public static final String CMD_EXT = "cmd.ext";
	public static final String HELP_NAVI = "help.navi";

}
