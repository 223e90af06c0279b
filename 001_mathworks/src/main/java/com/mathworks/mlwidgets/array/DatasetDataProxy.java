/*
 * Renames a dataset column by evaluating a variableEditorMetadataCode command through the
 * inherited evalMatlabString.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

public class DatasetDataProxy extends AbstractDatasetProxy {

    @Override
    public void renameColumn(WorkspaceVariable var, int columnIndex, String columnName, WorkspaceUndoManager undoManager) {
        // Single quotes are doubled inside the quoted literal, so a'b becomes 'a''b'.
        String metaCommand = "variableEditorMetadataCode(" + var.getVariableName()
            + ",'" + var.getVariableName() + "',"
            + columnIndex +
            ",'VarNames','" + columnName.replace("'", "''") + "')";
        evalMatlabString(var, metaCommand, undoManager);
    }

    
}
