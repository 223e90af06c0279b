// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

public interface IRowController
{
    boolean areRowsDeletable(int[] rows);

    void deleteRows(int[] rows);

    boolean areRowsInsertable(int[] rows);

    void insertRows(int[] rows);
}
