// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** The block of a table that holds data (zero-based, inclusive). */
public interface IDataBoundsSupplier
{
    int getFirstDataRow();

    int getFirstDataColumn();

    int getLastDataRow();

    int getLastDataColumn();
}
