package com.mathworks.mlwidgets.explorer.actions;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.Document;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.widgets.WorkMonitor;

import java.util.List;
import java.util.Vector;

/**
 * An object containing the inputs available to an action. The input contains
 * all sorts of information like multi-row selection.
 */
public final class ActionInput {

    /**
     * Captures the table state at construction; later selection changes in the table are not seen
     * by this input.
     */
    public ActionInput(final DocumentTable table) {
        fWorkMonitor = table.getWorkMonitor();
        fContext = table.getContext();
        fTable = table;
        // A null selection from the table becomes an empty array, so fSelectedRows is never null.
        fSelectedRows = (fTable.getSelectedRows() == null) ? new int[0] :
                        fTable.getSelectedRows();
        fSelection = fTable.getSelectedItems();
    }

    /**
     * Copy constructor; the getters used here return copies of the selection list and row array,
     * so the two inputs share no mutable arrays or lists.
     */
    public ActionInput(ActionInput actionInput) {
        fWorkMonitor = actionInput.getWorkMonitor();
        fContext = actionInput.getContext();
        fTable = actionInput.getTable();
        fSelectedRows = actionInput.getSelectedRows();
        fSelection = actionInput.getSelection();
    }

    /**
     * Retrieves the list of documents selected.
     *
     * @return documents in the selection
     */
    public List<Document> getSelection() {
        // Returns a fresh copy so callers can modify the list without changing this input.
        return new Vector<Document>(fSelection);
    }

    /**
     * An array of the documents selected. This value is guaranteed to be non-null.
     *
     * @return an array of the documents selected. Non-null.
     */
    public Document[] getSelectionArray() {
        Document[] array = new Document[fSelection.size()];
        fSelection.toArray(array);
        return array;
    }

    /**
     * Returns an array of integers that specify the currently selected rows. If no rows are currently
     * selected, returns a zero-length array. A copy of the internal array is returned.
     *
     * @return the indices of currently selected rows.
     *
     * @see DocumentTable#getSelectedRows()
     */
    public int[] getSelectedRows() {
        // Cloned so a caller cannot alter the stored selection.
        return fSelectedRows.clone();
    }

    /**
     * The context provides information about the overall state of the Current Folder Browser. Actions do
     * not have to rely on this information. It is there as a matter of convenience. The context may be
     * null which means the action's implementation must be responsible for the state tracking. Most of
     * the built-in actions rely on this information so they can be shared amongst different browsers.
     *
     * @return the context. May be null which means that implementations should track state on their own.
     *
     * @see DocumentContext
     */
    public DocumentContext getContext() {
        return fContext;
    }

    /**
     * Returns the table for the action. An action is dependent on the table it is being used with (e.g.
     * actions for the String input field should be disabled if the table is focused).
     *
     * @return the document table
     */
    public DocumentTable getTable() {
        return fTable;
    }

    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    // List of fields
    private final List<Document> fSelection;
    private final int[] fSelectedRows;
    private final DocumentContext fContext;
    private final DocumentTable fTable;
    private final WorkMonitor fWorkMonitor;

    /**
     *  Return the table index of the parent group of the expandable table row, when only this row is selected.
     *  Otherwise, return an invalid row index of -1.  If there is no parent, a non-Expandable row, or other
     *  rows are selected then -1 will result anyway.
     */
    public int getParentRowIndex() {
        // Only a single selected row can have a parent index; zero or several selected rows give
        // -1.
        final int[] rowIndices = getSelectedRows();
        if (rowIndices.length == 1) {
            final Row row = fTable.getRowAt(rowIndices[0]);
            if (row instanceof Expandable) {
                final Expandable expandable = (Expandable) row;
                final Expandable parent = expandable.getParent();
                if (parent != null) {
                    // Scan in reverse order
                    for (int i=rowIndices[0]; i>=0; i--) {
                        if (fTable.getRowAt(i).equals(parent)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }
}
