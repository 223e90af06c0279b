// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.util.List;
import javax.swing.event.ChangeListener;

/** A selection of rows (or columns) as intervals, readable and settable as text such as "1:3,5". */
public interface RangeSelectionModel
{
    String getSelectionRangeString();

    void setSelectionIntervals(List<int[]> intervals);

    int getSelectionUpperLimit();

    void addSelectionRangeListener(ChangeListener listener);

    void removeSelectionRangeListener(ChangeListener listener);
}
