package com.mathworks.mlwidgets.importtool;

/**
 * Implementations receive the row index the user picks as the header.
 */
public interface HeaderRowListenerInterface {

    /* setHeaderRow
     * User wishes to set an import file's element as the table header row.
     */
    void setHeaderRow(int rowIndex);
}
