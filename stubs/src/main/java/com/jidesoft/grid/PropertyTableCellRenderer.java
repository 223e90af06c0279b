// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class PropertyTableCellRenderer {
    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable a0, java.lang.Object a1, boolean a2, boolean a3, int a4, int a5) { return null; }
}
