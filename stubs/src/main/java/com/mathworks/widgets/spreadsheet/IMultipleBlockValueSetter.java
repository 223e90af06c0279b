// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.util.List;

/** A model that sets values over several selected intervals in one request. */
public interface IMultipleBlockValueSetter extends IBlockValueSetter
{
    void setValuesAt(Object[][] values, List<int[]> rowIntervals, List<int[]> columnIntervals);
}
