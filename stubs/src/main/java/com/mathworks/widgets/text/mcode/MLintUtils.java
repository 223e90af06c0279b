// Stand-in for the platform's MLintUtils (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MLintUtils {

    /** Whether the message is on when no settings file says otherwise. */
    public static Object defaultSelectionValue(MLint.MessageDefinition definition) {
        return MLintPrefsUtils.isEnabledByDefault(definition == null ? null : definition.getTag());
    }

    /** The underline colour of a message severity: red for errors (severity 2 and above), orange for warnings. */
    public static java.awt.Color getColorForSeverity(Integer severity) {
        return severity != null && severity >= 2 ? java.awt.Color.RED : new java.awt.Color(255, 140, 0);
    }

    /** Tells the user that the settings file could not be read or written. */
    public static void showErrorDialog(java.awt.Component parent, String key, java.io.File file, Exception ex) {
        String message = key + ": " + (file == null ? "" : file.getPath()) + (ex == null || ex.getMessage() == null ? "" : "\n" + ex.getMessage());
        javax.swing.JOptionPane.showMessageDialog(parent, message, "Code Analyzer", javax.swing.JOptionPane.ERROR_MESSAGE);
    }
}
