/*
 * Reads and edits fields of a struct array, one field per display column in fVariablesMap. Reads
 * use column 0 of the field's data at the given row. An edit is skipped in the missing-string
 * case. Otherwise the text becomes a char literal, or a string literal for string fields and
 * quoted cell fields. The command runs with undo for the base workspace, and is evaluated directly
 * with the workspace ID for any other workspace.
 */
package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.MatlabEvalDoer;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

public class StructArrayValue extends TabularObjectArrayValue {
    public Object getValueAt(final int row, final int col, final boolean quotify) {
        // Only an exact key is used; columns without one, and types other than the four tested,
        // return null.
        Object varData = fVariablesMap.get(col);
        Object returnVal = null;
        int columnData = 0;
        if (varData instanceof  ComplexArray) {
            try {
                // Errors from the complex accessor are swallowed and leave null.
                returnVal = ((ComplexArray)varData).getValueAt(row, columnData);
            } catch (Exception e) {
            }
        }
        else if (varData instanceof CellArrayValue) {
            returnVal = ((CellArrayValue)varData).getValueAt(row, columnData);
        }
        else if (varData instanceof StringArray) {
            returnVal = ((StringArray)varData).getValueAt(row, columnData, true);
        }
        else if (varData instanceof ComplexScalar) {
            returnVal = varData;
        }
        return returnVal;
    }
    
    public void setValuesAt(WorkspaceVariable fWorkspaceVariable, int row, int col, String value, WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey undoKey) {
        if (isMissingStringSetToEmpty(row, col, value)) {
            return;
        }

        // The value is treated as a quoted string only when:
        // The enclosing field is a StringArray,
        //  OR the enclosing field is a CellArrayValue with either the first cell or current cell also quoted.
        // The value must also begin and end with a double quote.

        String rhsValue = getRHSValue(value);
        // The size check bounds col before the lookup; fetching the current and first-row cells
        // can throw, which leaves them null and counted as unquoted.
        boolean isStringVar = col < fVariablesMap.size() && fVariablesMap.get(col) instanceof StringArray;
        boolean isCellVar = col < fVariablesMap.size() && fVariablesMap.get(col) instanceof CellArrayValue;
        Object cellValue = null;
        try { cellValue = getValueAt(row, col); } catch (Exception e) { }
        Object firstCellValue = null;
        try { firstCellValue = getValueAt(0, col); } catch (Exception e) { }

        boolean isCellValueQuoted = cellValue!=null && (cellValue instanceof String) && ((String)cellValue).startsWith("\"") && ((String)cellValue).endsWith("\"");
        boolean isFirstValueQuoted = firstCellValue!=null && (firstCellValue instanceof String) && ((String)firstCellValue).startsWith("\"") && ((String)firstCellValue).endsWith("\"");

        if ((isStringVar || (isCellVar && (isCellValueQuoted || isFirstValueQuoted))) &&
                value.startsWith("\"") && value.endsWith("\"")) {
            // Example: value "hi" on a string field gives ,"hi"); where the default path would
            // give ,'"hi"');
            rhsValue = ","+getRHSStringValue(value)+");";
        }

        String varName = fWorkspaceVariable.getVariableName();

        // Workspace ID 0 gives a codegen call through MatlabEvalDoer with undo; any other ID is
        // passed as the first argument of variableEditorSetData and evaluated with no undo entry.
        if (fWorkspaceVariable.getWorkspaceID() == 0) {
            String codegenCmd =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorSetDataCode("
                + varName + ",'" + varName + "',"
                + Integer.toString(row + 1) + ","
                + Integer.toString(col + 1)
                + rhsValue
                ;

            MatlabEvalDoer doer = new MatlabEvalDoer(fWorkspaceVariable.getVariableName(), codegenCmd, true, true, undoManager, undoKey);
            doer.run();
        }
        else {
            String cmd =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorSetData("
                            + fWorkspaceVariable.getWorkspaceID()+ ","
                            + "'" + varName + "',"
                            + Integer.toString(row + 1) + ","
                            + Integer.toString(col + 1)
                            + rhsValue
                    ;

            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(cmd);
        }
    }

    private static String getRHSValue(String value) {
        // Example: it's gives ,'it''s'); which closes the call the caller has started.
        return ",'" + value.replaceAll("'", "''") + "');";
    }
}
