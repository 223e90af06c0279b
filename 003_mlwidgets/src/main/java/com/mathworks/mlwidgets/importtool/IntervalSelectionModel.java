/*
 * Extends the Swing list selection model with an IntervalSet that mirrors selection changes made
 * through its overridden methods as merged, sorted index ranges. Each overriding mutator updates
 * the interval set first and then calls the superclass, so the two stay in step. Callers read the
 * ranges, the block around an index and the cell count from the set.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

// List selection model that also keeps track of the selected intervals of cell indices.

class IntervalSelectionModel extends DefaultListSelectionModel {
    private boolean fMultiVariableSelection = false;
    private IntervalSet fIntervalSet;

    IntervalSelectionModel() {
        fIntervalSet = new IntervalSet();

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    public void addSelectionInterval(int index0, int index1) {
        fIntervalSet.addInterval(index0, index1);

        super.addSelectionInterval(index0, index1);
    }

    public void clearSelection() {
        fIntervalSet.clear();

        super.clearSelection();
    }

    List<int[]> getSelectedIntervals() {
        List<int[]> retVal = new ArrayList();
        for (IntervalSet.Interval interval : fIntervalSet) {
            retVal.add(interval.toArray());
        }
        return retVal;
    }

    public void setLeadSelectionIndex(int leadIndex) {
        // Anchor and lead are read before super runs, so getLeadSelectionIndex is still the old
        // lead; a selected anchor moves the range to anchor..leadIndex, while an unselected one
        // restores anchor..oldLead and clears anchor..leadIndex.
        if (isSelectedIndex(getAnchorSelectionIndex())) {
            fIntervalSet.removeInterval(getAnchorSelectionIndex(), getLeadSelectionIndex());
            fIntervalSet.addInterval(getAnchorSelectionIndex(), leadIndex);
        } else {
            fIntervalSet.addInterval(getAnchorSelectionIndex(), getLeadSelectionIndex());
            fIntervalSet.removeInterval(getAnchorSelectionIndex(), leadIndex);
        }
        super.setLeadSelectionIndex(leadIndex);
    }

    public void removeSelectionInterval(int index0, int index1) {
        fIntervalSet.removeInterval(index0, index1);

        super.removeSelectionInterval(index0, index1);
    }

    // Get an array containing the block of contiguous indices in which <I>index</I>
    // is boundaried.  This method will return null if <I>index</I> is not currently
    // selected.
    int[] getSelectedCellBlock(int index) {
        // The superclass decides membership; the set only supplies the enclosing merged range, so
        // index 5 within [3,7] returns {3,7}.
        if (!isSelectedIndex(index)) {
            return null;
        }

        for (IntervalSet.Interval interval : fIntervalSet) {
            if (interval.contains(index)) {
                return interval.toArray();
            }
        }
        return null;
    }

    public void setSelectionInterval(int index0, int index1) {
        // Replaces rather than extends the ranges, matching the single-interval meaning of
        // setSelectionInterval.
        fIntervalSet.clear();
        fIntervalSet.addInterval(index0, index1);

        super.setSelectionInterval(index0, index1);
    }

    // Return the total number of cells in the selection.
    int getSelectionCount() {
        int nCells = 0;
        for (IntervalSet.Interval interval : fIntervalSet) {
            // Ranges are inclusive, so [2,4] and [7,7] give 3 + 1 = 4 cells.
            nCells += (interval.iEnd - interval.iStart + 1);
        }

        return nCells;
    }

    public void setMultiVariableSelection(final boolean bool) {
        fMultiVariableSelection = bool;
    }

    boolean getMultiVariableSelection() {
        return fMultiVariableSelection;
    }
}
