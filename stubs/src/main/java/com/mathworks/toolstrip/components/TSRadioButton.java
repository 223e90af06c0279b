// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.JRadioButton;

/** A toolstrip radio button. */
public class TSRadioButton extends JRadioButton {
    public TSRadioButton() { }
    public TSRadioButton(String text) { super(text); }
    public TSRadioButton(String text, boolean selected) { super(text, selected); }
    public TSRadioButton(Action action) { super(action); }
}
