/*
 * Wraps a workspace variable's value model as a read-only grid that is never smaller than 35 rows
 * by 10 columns. Cells outside the variable's given size return null instead of being read from
 * the superclass.
 */
package com.mathworks.mde.embeddedoutputs.variables;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ValueTableModel;

public class VariableTableModel extends ValueTableModel {
    private static final int MIN_ROW_COUNT = 35;
    private static final int MIN_COLUMN_COUNT = 10;

    private int fRows;
    private int fColumns;

    public VariableTableModel(WorkspaceVariable var, int rows, int columns) {
        super(var);
        fRows = rows;
        fColumns = columns;
    }

    /**
     * Gets the number of rows in this spreadsheet.
     */
    @Override
    public int getRowCount() {
        // The row count is raised to the minimum when smaller: 3 rows reports 35, while 50 reports
        // 50.
        return fRows < MIN_ROW_COUNT ? MIN_ROW_COUNT : fRows;
    }

    /**
     * Gets the number of columns in this spreadsheet.
     */
    @Override
    public int getColumnCount() {
        return fColumns < MIN_COLUMN_COUNT ? MIN_COLUMN_COUNT
                : fColumns;
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // Padding cells past the given size return null, so the superclass is only asked for cells
        // within rows by columns.
        if ((row >= fRows) || (column >= fColumns)) {
            return null;
        } else {
            return super.getValueAt(row, column);
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Every cell is read-only, padding included.
        return false;
    }

}
