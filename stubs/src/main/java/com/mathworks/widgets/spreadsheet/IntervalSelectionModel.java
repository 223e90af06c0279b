// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListSelectionModel;

/** A list selection model that reports its selection as runs of consecutive indices. */
public class IntervalSelectionModel extends DefaultListSelectionModel {

    /** The selected runs, each {first, last}, in order. */
    public List<int[]> getSelectedIntervals() {
        List<int[]> result = new ArrayList<int[]>();
        int min = getMinSelectionIndex(), max = getMaxSelectionIndex();
        if (min < 0) return result;
        int start = -1;
        for (int i = min; i <= max + 1; i++) {
            boolean selected = i <= max && isSelectedIndex(i);
            if (selected && start < 0) start = i;
            if (!selected && start >= 0) { result.add(new int[] { start, i - 1 }); start = -1; }
        }
        return result;
    }

    /** How many indices are selected. */
    public int getSelectionCount() {
        int count = 0;
        for (int[] run : getSelectedIntervals()) count += run[1] - run[0] + 1;
        return count;
    }

    /** The selected run {first, last} that holds the index, or null when the index is not selected. */
    public int[] getSelectedCellBlock(int index) {
        for (int[] run : getSelectedIntervals())
            if (run[0] <= index && index <= run[1]) return run;
        return null;
    }
}
