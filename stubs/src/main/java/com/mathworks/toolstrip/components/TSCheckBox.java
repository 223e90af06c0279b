// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.JCheckBox;

/** A toolstrip check box. */
public class TSCheckBox extends JCheckBox {
    public TSCheckBox() { }
    public TSCheckBox(String text) { super(text); }
    public TSCheckBox(String text, boolean selected) { super(text, selected); }
    public TSCheckBox(Action action) { super(action); }
}
