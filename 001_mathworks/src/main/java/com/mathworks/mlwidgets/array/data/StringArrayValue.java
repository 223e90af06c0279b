/*
 * Edits and reads a string-array variable whose columns are each registered in fVariablesMap under
 * their own column. Reads take column 0 of that column's StringArray. Edits turn the typed text
 * into a double-quoted string literal and run a StringArrayVariableEditorAdapter command with
 * undo.
 */
package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.MatlabEvalDoer;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;

public class StringArrayValue extends DatasetArrayValue {
    /**
     * The two-argument calls made from getRHSStringValue land here, so one quote is stripped from
     * each end but the text is never trimmed.
     */
    protected String getRHSValue(String value, boolean quote) {
        return getRHSValue(value, true, false);
    }
    
    public Object getValueAt(final int row, final int col, final boolean quotify) {
        // Only an exact key is read; other columns and other data types give null.
        Object varData = fVariablesMap.get(col);
        Object returnVal = null;
        if (varData instanceof  StringArray) {
            returnVal = ((StringArray) varData).getValueAt(row, 0, quotify);
        }
        return returnVal;
    }

    public void setValuesAt(WorkspaceVariable fWorkspaceVariable, int row, int col, String value, WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey undoKey) {
        if (isMissingStringSetToEmpty(row, col, value)) {
            return;
        }

        // Only variables of the base workspace are edited here
        if (fWorkspaceVariable.getWorkspaceID() == 0) {
            String codegenCmd = getCodegenCmd(fWorkspaceVariable, row, col, value);
            MatlabEvalDoer doer = new MatlabEvalDoer(fWorkspaceVariable.getVariableName(), codegenCmd, true, true, undoManager, undoKey);
            doer.run();
        }
    }

    private String getCodegenCmd(WorkspaceVariable fWorkspaceVariable, int row, int col, String value) {
        // Example: text abc at row 0, col 0 of variable s gives the adapter's
        // variableEditorSetDataCode(s,'s',1,1,"abc");
        String rhsValue = getRHSStringValue(value);
        String codegenCommand;
        String varName = fWorkspaceVariable.getVariableName();

        codegenCommand = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorSetDataCode("
                + varName + ",'" + varName + "',"
                + Integer.toString(row + 1) + ","
                + Integer.toString(col + 1) + ","
                + rhsValue + ");"
                ;

        return codegenCommand;
    }
}
