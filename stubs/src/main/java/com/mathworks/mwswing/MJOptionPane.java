// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJOptionPane extends javax.swing.JOptionPane {
    /** The label of the Cancel button. */
    public static final String CANCEL_STRING = javax.swing.UIManager.getString("OptionPane.cancelButtonText") != null ? javax.swing.UIManager.getString("OptionPane.cancelButtonText") : "Cancel";


    public MJOptionPane() {
    }

    public MJOptionPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    public MJOptionPane(Object message, int messageType, int optionType, javax.swing.Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }
    public static interface Option {
    }
}
