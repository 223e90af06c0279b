// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.JToggleButton;

/** A toolstrip toggle button. */
public class TSToggleButton extends JToggleButton {
    public TSToggleButton() { }
    public TSToggleButton(String text) { super(text); }
    public TSToggleButton(Action action) { super(action); }
}
