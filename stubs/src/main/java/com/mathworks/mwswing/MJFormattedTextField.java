// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJFormattedTextField extends javax.swing.JFormattedTextField {

    public MJFormattedTextField() {
    }

    public MJFormattedTextField(javax.swing.JFormattedTextField.AbstractFormatter formatter) {
        super(formatter);
    }

    public MJFormattedTextField(java.text.Format format) {
        super(format);
    }

    /** Coming into the field (a click, Tab) selects its text, so what is typed replaces it, a mask's blank places too. */
    @Override
    protected void processFocusEvent(java.awt.event.FocusEvent e) {
        super.processFocusEvent(e);
        if (e.getID() == java.awt.event.FocusEvent.FOCUS_GAINED && !e.isTemporary()) javax.swing.SwingUtilities.invokeLater(this::selectAll);
    }
}
