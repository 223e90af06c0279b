package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable change of the fixed-width column positions of a text table (a splitter added,
 * moved, merged or deleted). Undo restores the old positions and selection, redo the new ones.
 */
class FixedWidthUndoableEdit extends AbstractUndoableEdit {
    private final TextTable fTable;
    private final List<Integer> fOldSplitPoints;
    private final List<Integer> fNewSplitPoints;
    private final String fName;
    private final String fOldSelectionRange;
    private String fNewSelectionRange;

    FixedWidthUndoableEdit(TextTable table, List<Integer> oldSplitPoints, List<Integer> newSplitPoints, String name) {
        fTable = table;
        // These are copies, so later changes to the caller's lists do not alter what undo and redo
        // restore.
        fOldSplitPoints = new ArrayList<Integer>(oldSplitPoints);
        fNewSplitPoints = new ArrayList<Integer>(newSplitPoints);
        fName = name;
        // The selection is captured here. The new selection equals it until setNewSelectionRange
        // is called.
        fOldSelectionRange = table.getSelectedRange();
        fNewSelectionRange = fOldSelectionRange;
    }

    /**
     * The selection after the edit, known only once the table has re-parsed.
     */
    void setNewSelectionRange(String range) {
        fNewSelectionRange = range;
    }

    public String getPresentationName() {
        return fName;
    }

    public void undo() {
        // super.undo throws CannotUndoException when undo is not allowed, before the table is
        // touched.
        super.undo();
        // A fresh copy each time, so the table cannot change the stored positions between undo and
        // redo.
        fTable.setFixedWidthColumnPositions(new ArrayList<Integer>(fOldSplitPoints));
        if (fOldSelectionRange != null) {
            fTable.setSelectedRanges(fOldSelectionRange);
        }
    }

    public void redo() {
        super.redo();
        fTable.setFixedWidthColumnPositions(new ArrayList<Integer>(fNewSplitPoints));
        if (fNewSelectionRange != null) {
            fTable.setSelectedRanges(fNewSelectionRange);
        }
    }
}
