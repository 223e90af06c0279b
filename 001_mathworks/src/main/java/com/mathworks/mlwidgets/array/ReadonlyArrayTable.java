/*
 * Array table that turns editing off at construction and reports every cell as not editable.
 */
package com.mathworks.mlwidgets.array;

public class ReadonlyArrayTable extends ArrayTable
{
    public ReadonlyArrayTable(final MatlabArrayTableModel tableModel)
    {
        super(tableModel);
        this.setEditable ( false );
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
