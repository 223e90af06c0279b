// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

public interface IDataClearer
{
    void clearRegion(int[] rows, int[] columns);
}
