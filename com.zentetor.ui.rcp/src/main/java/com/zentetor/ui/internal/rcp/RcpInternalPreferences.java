/*
 * Declares preference key names and the three string values prompt, always and never for use by
 * the RCP plug-in.
 */
package com.zentetor.ui.internal.rcp;

public interface RcpInternalPreferences {
	String LICENSE_CODE = "LICENSE_CODE";//$NON-NLS-1$
	String EXIT_PROMPT_ON_CLOSE_LAST_WINDOW = "EXIT_PROMPT_ON_CLOSE_LAST_WINDOW";//$NON-NLS-1$
	String PSPM_PROMPT = "prompt";//$NON-NLS-1$
	String PSPM_ALWAYS = "always";//$NON-NLS-1$
	String PSPM_NEVER = "never";//$NON-NLS-1$
}
