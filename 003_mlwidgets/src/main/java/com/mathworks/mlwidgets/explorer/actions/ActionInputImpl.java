package com.mathworks.mlwidgets.explorer.actions;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.widgets.WorkMonitor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Implementation of ActionInput.
 */
@SuppressWarnings("unchecked")
public final class ActionInputImpl implements ActionInput
{
    /**
     * Document selection.
     */
    private final List<Document> fSelection;

    private final int[] fSelectedRows;

    /**
     * Context of the document table; null if there is no table.
     */
    private final DocumentContext fContext;

    /**
     * Get the document table IFF one was set. Otherwise null.
     */
    private final DocumentTable fTable;

    /**
     * Work monitor; specified in constructor.
     */
    private final WorkMonitor fWorkMonitor;

    /**
     * Copy constructor.
     *
     * @param input    input with which to populate this new ActionInput
     * @param selected selected document list
     */
    ActionInputImpl(final ActionInputImpl input, final List<Document> selected)
    {
        fWorkMonitor = input.fWorkMonitor;
        fContext = input.fContext;
        fTable = input.fTable;
        // Selected rows are read fresh from the table rather than copied from the source input, so
        // they reflect the table's current selection, not the filtered document list.
        fSelectedRows = fTable != null && fTable.getSelectedRows() != null ? fTable.getSelectedRows() : new int[0];
        // The given list is kept as-is, not copied, so the caller must not modify it afterwards.
        fSelection = selected;
    }

    /**
     * Clone constructor.
     *
     * @param input an object to clone
     */
    ActionInputImpl(final ActionInputImpl input)
    {
        fWorkMonitor = input.getWorkMonitor();
        fContext = input.getContext();
        fTable = input.getTable();
        fSelectedRows = input.getSelectedRows();
        // getSelection and getSelectedRows return copies, so this clone shares no mutable state
        // with the source.
        fSelection = input.getSelection();
    }

    /**
     * Simple constructor.
     *
     * @param table DocumentTable or null
     */
    ActionInputImpl(final DocumentTable table)
    {
        fWorkMonitor = table == null ? new WorkMonitor() : table.getWorkMonitor();
        fContext = table == null ? null : table.getContext();
        fTable = table;
        fSelectedRows = fTable != null && fTable.getSelectedRows() != null ? fTable.getSelectedRows() : new int[0];
        // Without a table the selection is empty, and the work monitor is a fresh one private to
        // this input.
        fSelection = fTable == null ? new ArrayList<Document>() : fTable.getSelectedItems();
    }

    /**
     * Constructs a new {@link com.mathworks.matlab.api.explorer.ActionInput} object for this file list, with
     * the specified files removed.
     *
     * @param removedFiles files to be removed
     * @return new {@link com.mathworks.matlab.api.explorer.ActionInput} object
     */
    ActionInputImpl without(final List<Document> removedFiles)
    {
        final List<Document> newFileList = new ArrayList<Document>(fSelection);
        // removeAll relies on Document equality; every occurrence of an equal document is removed.
        newFileList.removeAll(removedFiles);
        return new ActionInputImpl(this, newFileList);
    }

    public boolean canCut()
    {
        return fTable != null && fTable.canCut();
    }

    public boolean canCopy()
    {
        return fTable != null && fTable.canCopy();
    }

    public boolean canPaste()
    {
        return fTable != null && fTable.canPaste();
    }

    public boolean isSearching()
    {
        return fContext != null && fContext.getSearchResults() != null;
    }

    public boolean hasAnythingExpanded()
    {
        // fTable is dereferenced whenever fContext is set; the constructors only set a context
        // when a table is present.
        return fContext != null && fTable.getConfiguration().hasAnythingExpanded();
    }

    public DocumentLocation getLocation()
    {
        // With no table, the location falls back to MATLAB's current directory.
        return (fContext == null) ? FileNamespace.getInstance().getLocation(MatlabPath.getCurrentDirectory()) : fContext.getLocation();
    }

    public DocumentLocation getNextLocation()
    {
        return (fContext == null) ? null : fContext.getNextLocation();
    }

    public DocumentLocation getLastLocation()
    {
        return (fContext == null) ? null : fContext.getLastLocation();
    }

    public List<Document> getSelection()
    {
        // A copy is returned, so callers (such as getDocumentList) may modify it without changing
        // this input.
        return new ArrayList<Document>(fSelection);
    }

    public Document[] getSelectionArray()
    {
        Document documentArray[] = new Document[fSelection.size()];
        fSelection.toArray(documentArray);
        return documentArray;
    }

    /**
     * Returns a copy of the selected row indices captured when this object was constructed.
     *
     * @return selected rows
     */
    public int[] getSelectedRows()
    {
        return fSelectedRows.clone();
    }

    /**
     * Returns the view context if any.
     *
     * @return context or null if there is no document table
     */
    public DocumentContext getContext()
    {
        return fContext;
    }

    /**
     * Returns the DocumentTable to which this object applies if any.
     *
     * @return document table or null if none
     */
    public DocumentTable getTable()
    {
        return fTable;
    }

    /**
     * Returns the work monitor.
     */
    public WorkMonitor getWorkMonitor()
    {
        return fWorkMonitor;
    }

    public int getParentRowIndex()
    {
        if (fTable == null) return -1;
        final int[] selectedRows = getSelectedRows();
        // A parent row is only looked up for exactly one selected row; otherwise -1 is returned.
        if (selectedRows.length == 1) {
            final Row row = fTable.getRowAt(selectedRows[0]);
            if (row instanceof Expandable) {
                final Expandable expandable = row.getParent();
                if (expandable != null) {
                    // Search backward from current row index
                    for (int rowIndex = selectedRows[0]; rowIndex >= 0; --rowIndex) {
                        final Row current = fTable.getRowAt(rowIndex);
                        if (current.equals(expandable)) {
                            return rowIndex;
                        }
                    }
                }
            }

        }
        return -1;
    }

    public JComponent getComponent()
    {
        return fTable;
    }
}
