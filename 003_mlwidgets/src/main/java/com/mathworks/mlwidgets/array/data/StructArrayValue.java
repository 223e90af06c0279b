package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.MatlabEvalDoer;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.util.Log;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

/**
 * Controls a Struct Array, whether the Struct Array contains an object or has no object The controller will return the Struct Array value or null for a missing object
 */
public class StructArrayValue extends TabularObjectArrayValue
{
    public StructArrayValue()
    {
        super();
    }
    
    /**
     * The column selects the per-column variable from the map; the row indexes into it. Each
     * stored variable is a single column, so the column is reset to 0 before the lookup.
     */
    public Object getValueAt(int row, int col, boolean editing)
    {
        
        Object value = fVariablesMap.get(col);

        // From here on, col means the column inside the stored variable, not the struct array
        // column.
        col = 0;
        
        // An exception from a ComplexArray lookup is logged and the method falls through to the
        // remaining type checks, ending with null.
        if (value instanceof ComplexArray) {
            try {
                return ((ComplexArray) value).getValueAt(row,col);
            } catch (Exception e) {
                Log.log(e.toString());
            }
        }
        
        if (value instanceof CellArrayValue) {
         	
            return ((CellArrayValue) value).getValueAt(row,col);

        }
        
        if (value instanceof StringArray){
        	   
            return ((StringArray) value).getValueAt(row,col,true);
        }
                
        // A scalar has one value for every row, so it is returned as is.
        if (value instanceof ComplexScalar) {
            return value;
        }

        // Columns with no map entry or of any other type yield null.
        return null;
    }

    /**
     * set the new value by the workspacevariable called
     * @param wsVariable variable to set
     * @param row         row where we set the value
     * @param col         col where we set the value
     * @param value       new value
     * @param undoManager Undo manager
     * @param undoKey     key associated with this change
     */
    public void setValuesAt(WorkspaceVariable wsVariable, int row, int col, final String value,
                            WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey undoKey) {
        
        // If the old value in the cell is a missing string and the new value is empty then it's treated as a no-op 
        if (isMissingStringSetToEmpty(row, col, value)) return;

        // Built before the quote checks so the eval string always has a right-hand side. Single
        // quotes are doubled, e.g. it's becomes ,'it''s');
        String isEmptyCheckForValue = getRHSValue(value);

        // The size check assumes map keys run from 0 without gaps; otherwise a higher column would
        // be skipped.
        boolean stringCheck = ((col < fVariablesMap.size()) && fVariablesMap.get(col) instanceof StringArray);
        boolean cellCheck   = ((col < fVariablesMap.size()) && fVariablesMap.get(col) instanceof CellArrayValue );
        Object  oldValue  = null;
        // A failed read leaves oldValue null, which only turns off the double-quoted-string branch
        // below.
        try
        {
            oldValue = getValueAt(row, col);
        }
        catch (Exception e)
        {

        }
        Object  oldValueAtZero  = null;
        try
        {
             // Row 0 is read as well, so a cell column counts as a string column when either the
             // edited cell or the first cell is double-quoted.
             oldValueAtZero = getValueAt( 0, col);
        }
        catch (Exception e)
        {

        }

        boolean oldValueWasString = oldValue != null && oldValue instanceof String &&
                                    (((String) oldValue).startsWith("\"") && ((String) oldValue).endsWith("\""));
        boolean oldValueAtZeroWasString = oldValueAtZero != null && oldValueAtZero instanceof String &&
                                          (((String) oldValueAtZero).startsWith("\"") && ((String) oldValueAtZero).endsWith("\""));
        
        // if the function was entered from the GUI and the character entered was returned we need to add the string.
        if  ( (stringCheck || (cellCheck && (oldValueWasString || oldValueAtZeroWasString)))
                 && isEmptyCheckForValue.contains(Character.toString('\u21b5'))
                 && value.startsWith("\"") && value.endsWith("\""))
        {
            // Replaces the single-quoted literal with a string literal, so the return character is
            // handled by getRHSStringValue.
            isEmptyCheckForValue = "," +  getRHSStringValue(value) + ");";
        }      
        
        String varName = wsVariable.getVariableName();

        // Workspace ID 0 takes the MatlabEvalDoer path, which receives the undo manager and key.
        // Other workspaces call the set-data function directly, without undo.
        if (wsVariable.getWorkspaceID() == 0)
        {
            // MATLAB indices are 1-based, so row 0, col 2 goes out as 1,3. The right-hand side
            // supplies the closing argument and ");".
            String evalString = "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorSetDataCode(" 
                                + varName + ",'"
                                + varName + "',"
                                + Integer.toString(row + 1) + ","
                                + Integer.toString(col + 1)
                                + isEmptyCheckForValue;

            (new MatlabEvalDoer(wsVariable.getVariableName(),evalString, true, true,undoManager, undoKey)).run();

        }
        else
        {
            String evalString = "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorSetData("
                                + wsVariable.getWorkspaceID() + ",'"
                                + varName + "',"
                                + Integer.toString(row + 1) + ","
                                + Integer.toString(col + 1)
                                + isEmptyCheckForValue;
            (WorkspaceMCRProvider.getMCRForUserActions()).evalNoOutput(evalString);
        }
    }
    
    private static String getRHSValue(final String value)
    {
        return ",'" + value.replaceAll("'", "''") + "');";
    }
}
