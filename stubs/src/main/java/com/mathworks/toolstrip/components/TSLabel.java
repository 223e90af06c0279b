// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Icon;
import javax.swing.JLabel;

/** A toolstrip label. */
public class TSLabel extends JLabel {
    public TSLabel() { }
    public TSLabel(String text) { super(text); }
    public TSLabel(Icon icon) { super(icon); }
    public TSLabel(String text, Icon icon, int alignment) { super(text, icon, alignment); }
}
