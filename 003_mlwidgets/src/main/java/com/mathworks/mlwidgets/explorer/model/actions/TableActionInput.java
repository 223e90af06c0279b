package com.mathworks.mlwidgets.explorer.model.actions;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.WorkMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * TableActionInput provide access to information required to execute actions.
 */
public final class TableActionInput implements ActionInput {
    /**
     * Supplied by the table, or a fresh monitor when there is no table, so this field is never
     * null.
     */
    private final WorkMonitor fWorkMonitor;
    private final List<FileSystemEntry> fSelection;
    private final NavigationContext fContext;
    /**
     * Never null: an absent table or a null row array from the table both become an empty array.
     */
    private final int[] fSelectedRows;
    private final FileTable fTable;

    /**
     * A null table is accepted; the context then stays null and the selection is empty.
     */
    public TableActionInput(FileTable table) {
        fWorkMonitor = table == null ? new WorkMonitor() : table.getWorkMonitor();
        fContext = table == null ? null : table.getContext();
        fTable = table;
        fSelectedRows = fTable == null || fTable.getSelectedRows() == null ? new int[0] : fTable.getSelectedRows();
        fSelection = fTable == null ? new ArrayList<FileSystemEntry>() : fTable.getSelectedItems();
    }

    /**
     * The selection is taken as given, while the selected rows still come from the table, so the
     * two may describe different sets.
     */
    public TableActionInput(FileTable table, List<FileSystemEntry> selectionItems) {
        fWorkMonitor = table == null ? new WorkMonitor() : table.getWorkMonitor();
        fContext = table == null ? null : table.getContext();
        fTable = table;
        fSelectedRows = fTable == null || fTable.getSelectedRows() == null ? new int[0] : fTable.getSelectedRows();
        fSelection = selectionItems;
    }

    /**
     * Shares the selection list and row array with the source input rather than re-reading them
     * from the table.
     */
    TableActionInput(TableActionInput input) {
        fWorkMonitor = input.getWorkMonitor();
        fContext = input.getContext();
        fTable = input.getTable();
        fSelectedRows = input.getSelectedRows();
        fSelection = input.getSelection();
    }

    /**
     * Row indices are re-read from the table at this moment, so they may differ from those of the
     * source input.
     */
    public TableActionInput(TableActionInput input, List<FileSystemEntry> selectionItems) {
        fWorkMonitor = input.fWorkMonitor;
        fContext = input.fContext;
        fTable = input.getTable();
        fSelectedRows = fTable == null || fTable.getSelectedRows() == null ? new int[0] : fTable.getSelectedRows();
        fSelection = selectionItems;
    }

    /**
     * A copy of this input whose selection lacks the given entries.
     */
    TableActionInput without(List<FileSystemEntry> list) {
        // Copies before removing so that this input's own selection is left unchanged.
        List<FileSystemEntry> remaining = new ArrayList<FileSystemEntry>(fSelection);
        remaining.removeAll(list);
        return new TableActionInput(this, remaining);
    }

    /**
     * Whether the selected files/folders can be cut.
     */
    public boolean canCut() {
        return fTable == null ? false : fTable.canCut();
    }

    /**
     * Whether the selected files/folders can be copied.
     */
    public boolean canCopy() {
        return fTable == null ? false : fTable.canCopy();
    }

    /**
     * Whether files/folders can be pasted.
     */
    public boolean canPaste() {
        return fTable == null ? false : fTable.canPaste();
    }

    /**
     * @return true if we are currently searching - false if we are not.
     */
    @Override
    public boolean isSearching() {
        if (fContext == null) {
            return false;
        } else {
            return fContext.isSearching();
        }
    }

    /**
     * @return true if the user has expanded anything.
     */
    public boolean hasAnythingExpanded() {
        // Only the context is checked for null, so this assumes a table is present whenever a
        // context is.
        return fContext == null ? false : fTable.getConfiguration().hasAnythingExpanded();
    }

    @Override
    public FileSystemEntry getLocation() {
        try {
            // With no context, the current MATLAB directory in the real file system is used; an
            // IOException here is rethrown as unchecked.
            return fContext == null ? RealFileSystem.getInstance().getEntry(new FileLocation(MatlabPath.getCurrentDirectory())) : fContext.getLocationEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public FileLocation getNextLocation() {
        return fContext == null ? null : fContext.getNextLocation();
    }

    public FileLocation getLastLocation() {
        return fContext == null ? null : fContext.getLastLocation();
    }

    /**
     * The selected FileSystemEntry list.
     */
    @Override
    public List<FileSystemEntry> getSelection() {
        // Returns a copy, so callers cannot change the selection this input holds.
        return new ArrayList<FileSystemEntry>(fSelection);
    }

    /**
     * The selected FileSystemEntry array.
     */
    @Override
    public FileSystemEntry[] getSelectionArray() {
        FileSystemEntry[] rv = new FileSystemEntry[fSelection.size()];
        fSelection.toArray(rv);
        return rv;
    }

    /**
     * Used to lookup information about a file entry.
     * @param fileSystemEntry The file entry.
     * @return The decoration value of the entry.
     */
    @SuppressWarnings({"SuspiciousMethodCalls"})
    public <T> T getDecoration(FileSystemEntry fileSystemEntry, FileDecoration<T> decoration) {
        // Requires a table; there is no null check here, unlike the can-methods.
        return fTable.getDecoration(fileSystemEntry, decoration);
    }

    /**
     * A copy of the selected row indices.
     */
    public int[] getSelectedRows() {
        // Cloned so that callers cannot alter the stored indices.
        return fSelectedRows.clone();
    }

    /**
     * The current navigation context.
     */
    public NavigationContext getContext() {
        return fContext;
    }

    /**
     * The table from which the action is executed.
     */
    public FileTable getTable() {
        return fTable;
    }

    /**
     * @return The parent row index if a single expandable row is selected.  Otherwise this operation returns -1.
     */
    public int getParentRowIndex() {
        // Without a table there are no rows to search.
        if (fTable == null) {
            return -1;
        }

        int[] selectedRows = getSelectedRows();
        // Answers only for exactly one selected row; none or several give -1.
        if (selectedRows.length == 1) {
            Row selected = fTable.getRowAt(selectedRows[0]);
            if (selected instanceof Expandable) {
                Expandable expendableNode = (Expandable) selected;
                Row parent = expendableNode.getParent();

                if (parent != null) {
                    // Scans upward from the selected row and includes it; the first row equal to
                    // the parent wins, and -1 is returned if none matches.
                    for (int i = selectedRows[0]; i >= 0; --i) {
                        Row candidate = fTable.getRowAt(i);
                        if (candidate.equals(parent)) {
                            return i;
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * The work monitor of the table.
     */
    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    @Override
    public JComponent getComponent() {
        // May be null when the input was built without a table.
        return fTable;
    }
}
