// Stand-in for the platform's desktop framework (com.mathworks.widgets.desk): an invisible marker in a menu where merged items go.
package com.mathworks.widgets.desk;

public class DTMenuBoundary extends javax.swing.JComponent {
    private final Object fTag;
    public DTMenuBoundary() { this(null); }
    public DTMenuBoundary(Object tag) { fTag = tag; setVisible(false); }
    public Object getTag() { return fTag; }
}
