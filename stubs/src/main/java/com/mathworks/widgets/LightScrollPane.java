// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class LightScrollPane extends javax.swing.JScrollPane {
    public LightScrollPane() { }
    /**
     * The view is dropped in this stub, while the platform's scroll pane shows it.
     */
    public LightScrollPane(javax.swing.JComponent view) { }
}
