// Stand-in for the platform's grid classes (com.mathworks.widgets.jidesoft.grid), written from their callers.
package com.mathworks.widgets.jidesoft.grid;

public class MWPropertyTable extends javax.swing.JTable {
    public void setPaintMarginBackground(boolean a0) {  }
    public MWPropertyTable() { }
    public MWPropertyTable(javax.swing.table.TableModel model) { super(model); }
    public java.lang.Object expandFirstLevel() { return null; }
    protected javax.swing.table.TableCellRenderer createPropertyCellRenderer() { return null; }
}
