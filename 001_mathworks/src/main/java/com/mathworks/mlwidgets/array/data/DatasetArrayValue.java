/*
 * Reads and edits cells of a table-like value whose variables may span several display columns.
 * Each variable is registered in fVariablesMap under its first column; VarColumnData maps a
 * display column to that variable and to the offset inside it, and getValueAtFromVarData picks the
 * typed accessor. An edit first checks the missing-string case, then finds the owning variable,
 * builds a variableEditorSetDataCode command from the typed text and runs it through
 * MatlabEvalDoer with the undo manager and key.
 */
package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.MatlabEvalDoer;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.util.Arrays;

public class DatasetArrayValue extends TabularObjectArrayValue {
    /**
     * An exception thrown by the typed accessor is swallowed, and the cell shows null.
     */
    public Object getValueAt(final int row, final int col, final boolean quotify) {
        VarColumnData varColumnData = new VarColumnData(col);
        Object varData = varColumnData.getVarData();
        int columnIndex = varColumnData.getColumnIndex();
        
        Object result = null;
        try {
            result = getValueAtFromVarData(row, quotify, varData, columnIndex);
        } catch (Exception e) {
        }
        return result;
    }

    private static Object getValueAtFromVarData(int row, boolean quotify, Object varData, int columnIndex) {
        Object result = null;
        if (varData instanceof CategoricalArray) {
            result = ((CategoricalArray) varData).getValueAt(row, columnIndex, quotify);
        }
        else if (varData instanceof DatetimeArray) {
            result = ((DatetimeArray) varData).getValueAt(row, columnIndex, quotify);
        }
        else if (varData instanceof StringArray) {
            // String data is always asked for quoted values, whatever quotify says; missing
            // strings still come back unquoted.
            result = ((StringArray) varData).getValueAt(row, columnIndex, true);
        }
        else if (varData instanceof ComplexArray) {
            result = ((ComplexArray)varData).getValueAt(row, columnIndex);
        }
        else if (varData instanceof CellArrayValue) {
            result = ((CellArrayValue)varData).getValueAt(row, columnIndex);
        }
        else if (varData instanceof CharArrayValue) {
            result = ((CharArrayValue) varData).getValueAt(row, columnIndex);
        }
        else if (varData instanceof ComplexScalar) {
            result = varData;
        }
        return result;
    }

    public void setValuesAt(WorkspaceVariable fWorkspaceVariable, int row, int col, String value, WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey undoKey) {
        if (isMissingStringSetToEmpty(row, col, value)) {
            return;
        }

        String varName = fWorkspaceVariable.getVariableName();
        // A key hit means col is the first column of a variable; otherwise the loop walks down to
        // the nearest registered column below col. If the lookup throws, varData stays null and
        // the text is trimmed and not quoted.
        Object varData = fVariablesMap.get(col);
        if (varData == null) {
            try {
                VarColumnData varColumnData = new VarColumnData(col);
                getValueAtFromVarData(row, false, varColumnData.getVarData(), varColumnData.getColumnIndex());
                for (int i = col - 1; varData == null && i >= 0; i--) {
                    varData = fVariablesMap.get(i);
                }
            } catch (Exception e) {
            }
        }
        
        String command = getCodeGenEvalCommand(row, col, value, varName, varData);
        MatlabEvalDoer doer = new MatlabEvalDoer(varName, command, /*userAction*/true, /*undoEligible*/true, undoManager, undoKey);
        doer.run();

    }

    private String getCodeGenEvalCommand(int row, int col, String value, String varName, Object varData) {
        String command;
        // Char and datetime data have their quotes stripped and re-added, and only string data
        // keeps leading and trailing spaces; for numeric data, for example, " 5 " becomes 5.
        boolean quote = varData instanceof CharArrayValue || varData instanceof DatetimeArray;
        boolean leftTrim = !(varData instanceof StringArray);
        value = getRHSValue(value, quote, leftTrim);
        if (varData instanceof StringArray) {
            command = getCodeGenCommand(getRHSStringValue(value), row, col, varName, /*quote*/false);
        }
        else {
            command = getCodeGenCommand(value, row, col, varName);
        }
        return command;
    }

    private static String getCodeGenCommand(String value, int row, int col, String varName) {
        return getCodeGenCommand(value, row, col, varName, true);
    }

    static private String getCodeGenCommand(String value, int row, int col, String varName, boolean quote) {
        String quoteChar = quote ? "'" : "";
        value = quote ? value.replaceAll("'", "''") : value;
        // Example: value it's, row 0, col 1, varName T gives
        // variableEditorSetDataCode(T,'T',1,2,'it''s'); row and col become 1-based, and quotes are
        // doubled only when quote is true.
        return "variableEditorSetDataCode(" + varName + ",'" + varName + "'," + Integer.toString(row + 1) + "," + Integer.toString(col + 1) + "," + quoteChar + value + quoteChar + ");";
    }

    // For looking up fVariablesMap(columnIndex) where columnIndex is within the range of fVariables(varIndex).colidx<->fVariables(varIndex+1).colidx
    private class VarColumnData {
    
        private int fColumnIndex = 0;
        private Object fVarData;
        
        /**
         * Example: keys {0, 2, 5} and col 3: binarySearch returns -3, so the insertion point is 2
         * and the index is 1, and the variable at column 2 is used with fColumnIndex 1. An exact
         * key keeps fColumnIndex 0. The sorted TreeMap keys make the binary search valid.
         */
        VarColumnData(int col) {
            fVarData = fVariablesMap.get(col);
            if (fVarData == null) {
                Integer[] arr = fVariablesMap.keySet().toArray(new Integer[1]);
                int position = Arrays.binarySearch(arr, col);
                int insertPosition = (-position) - 1;
                int index = insertPosition - 1;
                fVarData = fVariablesMap.get(arr[index]);
                fColumnIndex = col - arr[index];
            }
        }    
        
        public int getColumnIndex() {
            return fColumnIndex;
        }
        
        public Object getVarData() {
            return fVarData;
        }
    }
}
