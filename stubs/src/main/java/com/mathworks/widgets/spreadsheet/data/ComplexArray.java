// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

/** A two-dimensional block of numbers. */
public abstract class ComplexArray {

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract ComplexScalar getValueAt(int row, int column);

    public boolean isEmpty() {
        return getRowCount() == 0 || getColumnCount() == 0;
    }

    public String toString() {
        return com.mathworks.widgets.spreadsheet.format.FormatIdentifier.getDefaultInstance().getFormatter().format(this);
    }
}
