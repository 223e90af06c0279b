// Stand-in for the comparison framework's error display (com.mathworks.comparisons.exception), written from its callers.
package com.mathworks.comparisons.exception;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SwingExceptionHandler {
    private SwingExceptionHandler() { }

    /** Shows the error to the user (printed where there is no screen). */
    public static void handleException(final Exception exception) {
        if (GraphicsEnvironment.isHeadless()) {
            exception.printStackTrace();
            return;
        }
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, String.valueOf(exception.getMessage()), "Comparison", JOptionPane.ERROR_MESSAGE));
    }
}
