// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.JTextField;

/** A toolstrip text field. */
public class TSTextField extends JTextField {
    public TSTextField() { }
    public TSTextField(String text) { super(text); }
    public TSTextField(int columns) { super(columns); }
}
