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

    /** The look and feel's option-pane icon for the message type (JOptionPane's ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE), or null. */
    public static javax.swing.Icon getOptionPaneIcon(int messageType) {
        switch (messageType) {
            case javax.swing.JOptionPane.ERROR_MESSAGE: return UIManager.getIcon("OptionPane.errorIcon");
            case javax.swing.JOptionPane.INFORMATION_MESSAGE: return UIManager.getIcon("OptionPane.informationIcon");
            case javax.swing.JOptionPane.WARNING_MESSAGE: return UIManager.getIcon("OptionPane.warningIcon");
            case javax.swing.JOptionPane.QUESTION_MESSAGE: return UIManager.getIcon("OptionPane.questionIcon");
            default: return null;
        }
    }
}
