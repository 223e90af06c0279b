// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

/** A cell of a table: its view row and view column. */
public class TableCell {
    private final int fRow;
    private final int fColumn;

    public TableCell() {
        this(0, 0);
    }

    public TableCell(int row, int column) {
        fRow = row;
        fColumn = column;
    }

    public int getRow() { return fRow; }

    public int getColumn() { return fColumn; }

    public boolean equals(Object o) {
        return o instanceof TableCell && ((TableCell) o).fRow == fRow && ((TableCell) o).fColumn == fColumn;
    }

    public int hashCode() {
        return fRow * 31 + fColumn;
    }
}
