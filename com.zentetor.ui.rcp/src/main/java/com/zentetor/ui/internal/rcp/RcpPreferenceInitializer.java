/*
 * Puts the plug-in's default preference values into the default scope, keyed by the bundle's
 * symbolic name. The exit prompt on closing the last window is on, and separators are on for the
 * help menu groups main, assist and updates.
 */
package com.zentetor.ui.internal.rcp;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Sets the default preference values for the RCP Workbench Plugin.
 */
public final class RcpPreferenceInitializer
    extends AbstractPreferenceInitializer {

    /**
     * {@inheritDoc}
     */
    public void initializeDefaultPreferences() {
        // Workbench default preferences
        IEclipsePreferences defaultPreferences = new DefaultScope().getNode(RcpWorkbenchPlugin.getDefault().getBundle().getSymbolicName());

        //一些内置项目的可配置化属性（界面定制ui）
        defaultPreferences.putBoolean(RcpInternalPreferences.EXIT_PROMPT_ON_CLOSE_LAST_WINDOW, true);
        defaultPreferences.putBoolean(getHelpSeparatorKey("group.main"), true); //$NON-NLS-1$
        defaultPreferences.putBoolean(getHelpSeparatorKey("group.assist"), true); //$NON-NLS-1$
        defaultPreferences.putBoolean(getHelpSeparatorKey("group.updates"), true); //$NON-NLS-1$
    }

    /**
     * Builds the key for a help menu group's separator flag; for example, group.assist gives
     * useSeparator.help.group.assist.
     */
    private String getHelpSeparatorKey(String groupName) {
        return "useSeparator.help." + groupName; //$NON-NLS-1$
    }
}
