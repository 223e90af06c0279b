// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

/** A block of cells shown as one: the top-left cell and how many rows and columns it covers. */
public class CellSpan {
    private final int fRow, fColumn, fRowSpan, fColumnSpan;

    public CellSpan(int row, int column, int rowSpan, int columnSpan) {
        fRow = row;
        fColumn = column;
        fRowSpan = rowSpan;
        fColumnSpan = columnSpan;
    }

    public int getRow() { return fRow; }

    public int getColumn() { return fColumn; }

    public int getRowSpan() { return fRowSpan; }

    public int getColumnSpan() { return fColumnSpan; }
}
