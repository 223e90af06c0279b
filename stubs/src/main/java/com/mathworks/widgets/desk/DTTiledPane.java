// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTTiledPane extends javax.swing.JPanel {
    public int getTileCount() { return 0; }
    public java.lang.Object getComponentInTile(int index) { return null; }
}
