// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.table.DefaultTableColumnModel;

/** The columns of a spreadsheet, with the pixel span of each. */
public class SpreadsheetColumnModel extends DefaultTableColumnModel {

    /** The first and last x position of a column. */
    public int[] getColumnPosition(int column) {
        int x = 0;
        for (int i = 0; i < column && i < getColumnCount(); i++)
            x += getColumn(i).getWidth();
        int w = column < getColumnCount() ? getColumn(column).getWidth() : 75;
        return new int[] { x, x + w - 1 };
    }

    /** Removes every column. */
    public void clear() {
        while (getColumnCount() > 0)
            removeColumn(getColumn(0));
    }
}
