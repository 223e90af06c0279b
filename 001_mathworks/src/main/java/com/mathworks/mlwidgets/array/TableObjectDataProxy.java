package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

/**
 * VarEditorDataProxy implementation for tables.
 *
 */
public class TableObjectDataProxy extends AbstractDatasetProxy {
    /**
     * Rename a column of the table.
     *
     * @param variable
     * @param columnIndex
     * @param newName
     * @param undoManager
     */
    public void renameColumn
            (WorkspaceVariable variable, int columnIndex, String newName, WorkspaceUndoManager undoManager) {
        // Single quotes are doubled so the name survives inside the quoted MATLAB string; for
        // example, a'b becomes a''b.
        newName = newName.replaceAll("'","''");
        // The variable name is passed both as the value and as a quoted name string.
        evalMatlabString(variable, "variableEditorMetadataCode(" + variable.getVariableName() + ",'" +
                         variable.getVariableName() + "'," + columnIndex + ",'VariableNames','" + newName + "')", undoManager);
    }
}
