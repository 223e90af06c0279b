// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** A model that sets a block of values in one request. */
public interface IBlockValueSetter
{
    boolean areValuesSettable(int startRow, int stopRow, int startColumn, int stopColumn);

    void setValuesAt(Object[][] values, int row, int column);
}
