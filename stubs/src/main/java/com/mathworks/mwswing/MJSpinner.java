// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJSpinner extends javax.swing.JSpinner {

    public MJSpinner() {
    }

    public MJSpinner(javax.swing.SpinnerModel model) {
        super(model);
    }

    public void setDefaultEditorAccessibleName(String name) {
        javax.swing.JComponent editor = getEditor();
        if (editor instanceof javax.swing.JSpinner.DefaultEditor) {
            ((javax.swing.JSpinner.DefaultEditor) editor).getTextField().getAccessibleContext().setAccessibleName(name);
        }
    }
}
