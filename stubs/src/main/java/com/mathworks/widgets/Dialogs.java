// Stand-in for the platform's Dialogs (com.mathworks.widgets), written from its callers: the confirmation
// that the user may turn off under a preference key, and the save-changes question.
package com.mathworks.widgets;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class Dialogs {
    /**
     * Asks the question unless the user has turned it off under the preference key (its default is
     * promptByDefault); then answerWhenOff is the reply. "Do not show again" turns it off when the
     * user gives that answer.
     */
    public static int showOptionalConfirmDialog(java.awt.Component parent, String message, String title, int optionType,
                                                int messageType, String prefKey, int answerWhenOff, boolean promptByDefault) {
        if (prefKey != null && !com.mathworks.services.Prefs.getBooleanPref(prefKey, promptByDefault)) {
            return answerWhenOff;
        }
        JCheckBox doNotAsk = new JCheckBox("Do not show this prompt again");
        int reply = JOptionPane.showConfirmDialog(parent, new Object[] {message, doNotAsk}, title, optionType, messageType);
        if (prefKey != null && doNotAsk.isSelected() && reply == answerWhenOff) {
            com.mathworks.services.Prefs.setBooleanPref(prefKey, false);
        }
        return reply;
    }

    /** Asks whether to save the changes to the file: Yes, No or Cancel (JOptionPane's answers). */
    public static int showSaveDirtyFile(java.awt.Component parent, String fileName, String title) {
        return JOptionPane.showConfirmDialog(parent, "Save changes to " + fileName + "?", title,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
}
