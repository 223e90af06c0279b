// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJPanel extends javax.swing.JPanel {

    public MJPanel() {
    }

    public MJPanel(java.awt.LayoutManager layout) {
        super(layout);
    }

    public MJPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }
    public void addConfigurationTreeSelectionListener(java.lang.Object listener) {  }
    public java.lang.Object removeConfigurationTreeListSelectionListener(java.lang.Object listener) { return null; }
}
