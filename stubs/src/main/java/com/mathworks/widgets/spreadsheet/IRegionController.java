// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** Inserts or deletes the selected cells, shifting the others in a direction (0 down/right, 1 across). */
public interface IRegionController
{
    boolean isRegionInsertable(int[] rows, int[] columns, int direction);

    void insertRegion(int[] rows, int[] columns, int direction);

    boolean isRegionDeletable(int[] rows, int[] columns, int direction);

    void deleteRegion(int[] rows, int[] columns, int direction);
}
