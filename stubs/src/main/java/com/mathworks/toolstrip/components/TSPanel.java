// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import java.awt.LayoutManager;
import javax.swing.JPanel;

/** A toolstrip panel. */
public class TSPanel extends JPanel {
    public TSPanel() { setOpaque(false); }
    public TSPanel(LayoutManager layout) { super(layout); setOpaque(false); }
}
