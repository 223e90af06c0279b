/*
 * The contract shared by the tabular value classes: read a cell, optionally quoted, and write a
 * cell through MATLAB with undo support.
 */
package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;

public interface ITabularObjectArrayValue {
    public void setValuesAt(WorkspaceVariable fWorkspaceVariable, int row, int col, String value, WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey undoKey);
    public Object getValueAt(int row, int col);
    public Object getValueAt(int row, int col, boolean quotify);
}
