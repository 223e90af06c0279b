// Stand-in for the commercial grid library's property cell renderer (com.jidesoft.grid): draws a property value as text.
package com.jidesoft.grid;

public class PropertyTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
