// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** A cell of a table, by row and column. */
public class CellLocation
{
    public final int row;
    public final int column;

    public CellLocation(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    public boolean equals(Object o)
    {
        return o instanceof CellLocation && ((CellLocation) o).row == row && ((CellLocation) o).column == column;
    }

    public int hashCode()
    {
        return row * 31 + column;
    }
}
