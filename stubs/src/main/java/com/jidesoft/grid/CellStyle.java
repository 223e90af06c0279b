// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class CellStyle {
    /**
     * The icon, alignments and border are dropped here, unlike JIDE's CellStyle, which keeps them;
     * only the two colours are stored.
     */
    public void setIcon(javax.swing.Icon icon) {  }
    public void setHorizontalAlignment(int alignment) {  }
    public void setVerticalAlignment(int alignment) {  }
    public void setBorder(java.lang.Object border) {  }
    private java.awt.Color fBackground;
    private java.awt.Color fForeground;
    public void setBackground(java.awt.Color c) { fBackground = c; }
    public java.awt.Color getBackground() { return fBackground; }
    public void setForeground(java.awt.Color c) { fForeground = c; }
    public java.awt.Color getForeground() { return fForeground; }
}
