// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJFormattedTextField extends javax.swing.JFormattedTextField {

    {
        // Coming into the field (a click, Tab) selects its text, so what is typed replaces it, a mask's blank places too.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent e) {
                if (!e.isTemporary()) javax.swing.SwingUtilities.invokeLater(MJFormattedTextField.this::selectAll);
            }
        });
    }

    public MJFormattedTextField() {
    }

    public MJFormattedTextField(javax.swing.JFormattedTextField.AbstractFormatter formatter) {
        super(formatter);
    }

    public MJFormattedTextField(java.text.Format format) {
        super(format);
    }
}
