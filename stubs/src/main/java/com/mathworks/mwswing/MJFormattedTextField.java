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
}
