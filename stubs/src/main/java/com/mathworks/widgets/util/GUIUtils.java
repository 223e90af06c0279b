// Stand-in for the platform's dialog utilities (com.mathworks.widgets.util), written from its callers.
package com.mathworks.widgets.util;

import javax.swing.UIManager;

/** Texts shared by the dialogs. */
public class GUIUtils {
    public enum DialogStringType {
        OK_BUTTON("OptionPane.okButtonText", "OK"),
        CANCEL_BUTTON("OptionPane.cancelButtonText", "Cancel"),
        HELP_BUTTON(null, "Help");

        private final String fKey;
        private final String fFallback;

        DialogStringType(String key, String fallback) {
            fKey = key;
            fFallback = fallback;
        }
    }

    /** The look and feel's text for the standard button, e.g. "OK". */
    public static String getStandardDialogString(DialogStringType type) {
        String text = type.fKey == null ? null : UIManager.getString(type.fKey);
        return text != null ? text : type.fFallback;
    }
}
