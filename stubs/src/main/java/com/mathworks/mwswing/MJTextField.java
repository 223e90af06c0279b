// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTextField extends javax.swing.JTextField {

    private boolean fSelectAllOnFocus = true;

    public MJTextField() {
    }

    public MJTextField(int columns) {
        super(columns);
    }

    public MJTextField(String text) {
        super(text);
    }

    public MJTextField(String text, int columns) {
        super(text, columns);
    }

    public void setSelectAllOnFocus(boolean selectAll) {
        fSelectAllOnFocus = selectAll;
    }

    public boolean getSelectAllOnFocus() {
        return fSelectAllOnFocus;
    }
    public MJTextField(javax.swing.text.Document doc, String text, int columns) { super(doc, text, columns); }
}
