// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

public interface IColumnController
{
    boolean areColumnsDeletable(int[] columns);

    void deleteColumns(int[] columns);

    boolean areColumnsInsertable(int[] columns);

    void insertColumns(int[] columns);
}
