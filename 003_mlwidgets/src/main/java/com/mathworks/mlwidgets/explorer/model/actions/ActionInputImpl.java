/*
 * Captures a file table's state for explorer actions: the selected entries, selected row indices,
 * navigation context and work monitor, read once when the object is built. With no table, it falls
 * back to an empty selection, a new WorkMonitor and a null context, and getLocation then looks up
 * the current MATLAB directory in RealFileSystem. The copy constructor and the selection-replacing
 * constructor let callers derive new inputs from an existing one, as without does by removing
 * entries from a copy of the selection. getSelection and getSelectedRows hand out copies, so
 * callers cannot change the stored state through them.
 */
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

public final class ActionInputImpl implements ActionInput {
  private final List<FileSystemEntry> fSelection;
  private final int[] fSelectedRows;
  private final NavigationContext fContext;
  private final FileTable fTable;
  private final WorkMonitor fWorkMonitor;

  public ActionInputImpl(final FileTable table) {
      fWorkMonitor = (table == null) ? new WorkMonitor() : table.getWorkMonitor();
      fContext = (table == null) ? null : table.getContext();
      fTable = table;
      // A null row array from the table becomes an empty array, so getSelectedRows and
      // getParentRowIndex can clone and index it without null checks.
      fSelectedRows = (fTable == null || fTable.getSelectedRows() == null) ? new int[0] : fTable.getSelectedRows();
      fSelection = (fTable == null) ? new ArrayList<FileSystemEntry>() : fTable.getSelectedItems();
  }

    /**
     * Reads through the getters, which copy, so the new object gets its own selection list and row
     * array rather than sharing the original's.
     */
    ActionInputImpl(final ActionInputImpl original) {
        fWorkMonitor = original.getWorkMonitor();
        fContext = original.getContext();
        fTable = original.getTable();
        fSelectedRows = original.getSelectedRows();
        fSelection = original.getSelection();
    }

    /**
     * This is used for context menu actions to create a fake context using the relevant files.
     * @param original the original context that contains relevant information like the workmonitor, and context.
     * @param selection the selection that the context menu was actionned.
     */
    public ActionInputImpl(final ActionInputImpl original, final List<FileSystemEntry> selection) {
        fWorkMonitor = original.fWorkMonitor;
        fContext = original.fContext;
        fTable = original.getTable();
        // Unlike the copy constructor, rows are read again from the table now instead of taken
        // from original, so they reflect the table's current selection and need not match the
        // given selection list.
        fSelectedRows = ((fTable == null) || (fTable.getSelectedRows() == null)) ? new int[0] : fTable.getSelectedRows();
        fSelection = selection;
    }

    /**
     * This is used for clean up of edited items
     * @param remove a list of items to be removed from the context
     * @return a new ActionInputImpl with the changes, or not changed if remove is an empty list
     */
    ActionInputImpl without(final List<FileSystemEntry> remove) {
        // removeAll drops every element equal to any in remove; for example [a, b, c] minus [b]
        // gives [a, c], and an empty remove gives a new instance with the same entries.
        final List<FileSystemEntry> newSelection = new ArrayList<FileSystemEntry>(fSelection);
        newSelection.removeAll(remove);
        return new ActionInputImpl(this, newSelection);
    }

    public boolean canCut() {
        return (fTable != null && fTable.canCut());
    }

    public boolean canCopy() {
        return (fTable != null && fTable.canCopy());
    }

    public boolean canPaste() {
        return (fTable != null && fTable.canPaste());
    }

  /**
   * {@inheritDoc}
   */
    @Override
    public boolean isSearching() {
        return fContext != null && fContext.isSearching();
  }

    /**
     * @return true if anything is expanded
     */
    public boolean hasAnythingExpanded() {
        return (fContext != null && fTable.getConfiguration().hasAnythingExpanded());
    }


  // ---------------------------------------------------------
  // FileLocation providers
  // ---------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public FileSystemEntry getLocation() {
        try {
            // With no navigation context the location is the current MATLAB directory; an
            // IOException from the lookup is rethrown as an unchecked IllegalStateException, so
            // callers need no checked handling.
            return (fContext == null) ? RealFileSystem.getInstance().getEntry(new FileLocation(MatlabPath.getCurrentDirectory())) : fContext.getLocationEntry();
    } catch (IOException ioex) {
      throw new IllegalStateException(ioex);
    }
  }

  public FileLocation getNextLocation() {
    // Without a navigation context there is no location history, so null is returned;
    // getLastLocation does the same.
    return (fContext == null) ? null : fContext.getNextLocation();
  }

  public FileLocation getLastLocation() {
    return (fContext == null) ? null : fContext.getLastLocation();
  }

  // ------------------------
  // Selection methods.
  // ------------------------

  /**
   * {@inheritDoc}
   */
  @Override
    public List<FileSystemEntry> getSelection() {
        return new ArrayList<FileSystemEntry>(fSelection);
  }

    @Override
    public FileSystemEntry[] getSelectionArray() {
        FileSystemEntry[] newArray = new FileSystemEntry[fSelection.size()];
        fSelection.toArray(newArray);
        return newArray;
    }

    public <T> T getDecoration(FileSystemEntry selection, FileDecoration<T> decoration) {
        // Delegates straight to the table, so this needs an input that was built from a table.
        return fTable.getDecoration(selection, decoration);
    }

  public int[] getSelectedRows() {
    return fSelectedRows.clone();
  }

  public NavigationContext getContext() {
    return fContext;
  }

  public FileTable getTable() {
    return fTable;
  }

  public WorkMonitor getWorkMonitor() {
    return fWorkMonitor;
  }

  /**
   * Returns the row index of the parent of a single selected Expandable row, or -1 when there is
   * no table, the selection is not exactly one row, the row is not Expandable, or it has no
   * parent.
   */
  public int getParentRowIndex() {
    if (fTable == null) {
      return -1;
    }
    final int[] selections = getSelectedRows();
    if (selections.length == 1) {
      final Row row = fTable.getRowAt(selections[0]);
      if (row instanceof Expandable) {
        final Expandable expandable = (Expandable) row;
        final Expandable parent = expandable.getParent();
        if (parent != null) {
          // The scan runs only upward from the selected row, so a parent is found only at or above
          // it; with the selection at row 5 and the parent at row 2, rows 5, 4, 3 and 2 are
          // checked and 2 is returned.
          for (int i = selections[0]; i >= 0; i--) {
            Row checkRow = fTable.getRowAt(i);
            if (checkRow.equals(parent)) {
              return i;
            }
          }
        }
      }
    }

    return -1;
  }

  @Override
  public JComponent getComponent() {
        return fTable;
  }
}
