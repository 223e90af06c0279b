// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.JTextField;

/** A toolstrip text field. */
public class TSTextField extends JTextField {
    public TSTextField() { }
    public TSTextField(String text) { super(text); }
    public TSTextField(int columns) { super(columns); }

    public TSTextField(String text, int columns) { super(text, columns); }

    /** The key that, with Alt, moves the focus to the field. */
    public void setMnemonic(String key) {
        if (key != null && !key.isEmpty()) setFocusAccelerator(key.charAt(0));
    }
}
