/*
 * Looks up strings in this package's messages bundle, which is loaded once when the class is first
 * used. A missing key comes back wrapped in exclamation marks, for example !title! for the key
 * title.
 */
package com.zentetor.director.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.zentetor.director.internal.messages");

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
