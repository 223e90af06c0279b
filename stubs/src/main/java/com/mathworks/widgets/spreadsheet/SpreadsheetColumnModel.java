// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/** The columns of a spreadsheet, with the pixel span of each. */
public class SpreadsheetColumnModel extends DefaultTableColumnModel {
    /** How many columns the model lays out. */
    protected int fColumnCount;

    public SpreadsheetColumnModel() {
    }

    /** A model of the given number of columns. */
    public SpreadsheetColumnModel(int numColumns) {
        fColumnCount = numColumns;
        doLayout();
    }

    /** Lays out the model's columns: adds the missing ones up to the column count, each set up by updateColumnProperties. */
    public void doLayout() {
        while (getColumnCount() < fColumnCount) {
            TableColumn column = new TableColumn(getColumnCount());
            updateColumnProperties(column);
            addColumn(column);
        }
    }

    /** Sets up a new column (header, width); subclasses fill it in. */
    protected void updateColumnProperties(TableColumn column) {
    }

    /** The first and last x position of a column. */
    public int[] getColumnPosition(int column) {
        int x = 0;
        for (int i = 0; i < column && i < getColumnCount(); i++)
            x += getColumn(i).getWidth();
        int w = column < getColumnCount() ? getColumn(column).getWidth() : 75;
        return new int[] { x, x + w - 1 };
    }

    /** Removes every column (the columns as they are now: a subclass may count columns it doesn't hold) and lays the model's columns out anew, up to its column count. */
    public void clear() {
        for (TableColumn column : java.util.Collections.list(getColumns()))
            removeColumn(column);
        doLayout();
    }
}
