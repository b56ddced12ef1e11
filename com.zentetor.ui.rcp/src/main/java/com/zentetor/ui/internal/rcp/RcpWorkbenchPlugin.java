package com.zentetor.ui.internal.rcp;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in instance for the RCP based Workbench UI plugin.
 */
public final class RcpWorkbenchPlugin
    extends AbstractUIPlugin {

	private static RcpWorkbenchPlugin inst;

    /**
     * Creates the singleton plugin instance.
     */
    public RcpWorkbenchPlugin() {
        super();
        // getDefault() returns null until this constructor has run. After that, it returns the
        // most recently constructed instance.
        inst = this;
    }

    public static final String RCP_WORKBENCH = "com.zentetor.ui.rcp";//$NON-NLS-1$

    /**
     * Returns the singleton plugin instance.
     * 
     * @return the singleton plugin instance
     */
    public static RcpWorkbenchPlugin getDefault() {
        return inst;
    }
}
