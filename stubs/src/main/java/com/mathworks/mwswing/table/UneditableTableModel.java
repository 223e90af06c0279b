// Stand-in for the platform's table utilities (com.mathworks.mwswing.table), written from its callers.
package com.mathworks.mwswing.table;

/** A table model whose cells the user can't edit. */
public class UneditableTableModel extends javax.swing.table.DefaultTableModel {
    public UneditableTableModel() {
    }

    public UneditableTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
