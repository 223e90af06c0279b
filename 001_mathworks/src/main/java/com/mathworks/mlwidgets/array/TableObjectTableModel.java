/*
 * Table model for table variables. It forwards unit and description edits to the data proxy as
 * column metadata, and it clears a single selected row by evaluating a generated MATLAB command
 * through an undoable doer.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.DatetimeScalar;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.data.StringScalar;

public class TableObjectTableModel extends TabularObjectTableModel {
    public TableObjectTableModel(WorkspaceVariable var, VarEditorDataProxy dataProxy) {
        super(var, dataProxy);
    }

    public void setVariableUnits(final String units, final int columnIndex) {
        // Adds 1 to convert the zero-based column to MATLAB's one-based index, so column 0 becomes
        // 1.
        fDataProxy.setMetadata(getVariable(), columnIndex+1, "VariableUnits", units, fUndoManager);
    }

    public void setVariableDescription(final String desc, final int columnIndex) {
        fDataProxy.setMetadata(getVariable(), columnIndex+1, "VariableDescriptions", desc, fUndoManager);
    }

    /**
     * Return the error message in case clipboard data being pasted
     * is not compatible.
     *
     * @return
     */
    public String getPasteErrorString()   {
       return ArrayUtils.getResource("table.PasteGeneralIncompatability");
    }

    public void clearRegion(int[]rows, int[] columns) {
        // Only exactly one row with at least one column is handled here; null or multi-row
        // selections go to the superclass.
        if (rows == null || rows.length != 1 || columns == null || columns.length <= 0) {
            //  Only a single selected row is handled here
            super.clearRegion(rows,columns);
            return;
        }
        final String matlabName = getVariable().getVariableName();
        final String rowIndices = VarEditorDataProxyAdapter.getMatlabIntervalArrayString(AbstractSpreadsheetTable.getSelectionIntervals(rows));
        final String columnIndices = VarEditorDataProxyAdapter.getMatlabIntervalArrayString(AbstractSpreadsheetTable.getSelectionIntervals(columns));
        String value = "''";
        // The fill value comes from row 0 of the first selected column, not the selected row: a
        // StringScalar gives missing, a DatetimeScalar gives NaT, and anything else keeps ''.
        Object e = getValueAt(0, columns[0]);
        if (e instanceof StringScalar) {
            value = "missing";
        } else if (e instanceof DatetimeScalar) {
            value = "NaT";
        }

        // For a variable T with datetime data this builds
        // variableEditorSetDataCode(T,'T',<rows>,<cols>,NaT);.
        String clearCode = "variableEditorSetDataCode(" + matlabName + ",'" + matlabName + "'," + rowIndices + "," +
                           columnIndices + "," + value + ");";
        // A fresh key from the undo manager gives the clear its own undo entry.
        MatlabEvalDoer doer = new MatlabEvalDoer(matlabName, clearCode,  true, true, fUndoManager, WorkspaceUndoManager.getNewKey(fUndoManager));
        //  Runs synchronously
        doer.run();
    }
}
