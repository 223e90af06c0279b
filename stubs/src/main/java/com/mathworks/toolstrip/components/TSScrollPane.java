// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import java.awt.Component;
import javax.swing.JScrollPane;

/** A toolstrip scroll pane. */
public class TSScrollPane extends JScrollPane {
    public TSScrollPane(Component view) { super(view); }
    public TSScrollPane(Component view, int vertical, int horizontal) { super(view, vertical, horizontal); }
}
