/*
 * Supplies the localized tooltip texts for the subtitle board toolbar. The static block has NLS
 * fill each public static String field from the messages bundle, matching each field name to a
 * bundle key.
 */
package com.zentetor.ui.views.subboard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Bundle base name; NLS looks up the properties file under this name for each locale.
   */
  private static final String BUNDLE_NAME = "com.zentetor.ui.views.subboard.messages"; //$NON-NLS-1$

  public static String SubboardView_BaseSubAction_ToolTipText;
  public static String SubboardView_PreTextAction_ToolTipText;
  public static String SubboardView_NextTextAction_ToolTipText;
  public static String SubboardView_TargetSubAction_ToolTipText;
  public static String SubboardView_WordKnownAction_ToolTipText;
  public static String SubboardView_WordUnknownAction_ToolTipText;
  public static String SubboardView_SelTtsAction_ToolTipText;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
