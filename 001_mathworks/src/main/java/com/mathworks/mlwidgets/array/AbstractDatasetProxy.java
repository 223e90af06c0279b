/*
 * Turns dataset edits into MATLAB commands. Each command calls a variableEditor helper with the
 * variable itself followed by its name as a quoted string. Most edits go through evalMatlabString
 * with the undo manager, and column and row deletion run a MatlabEvalDoer under a fresh undo key.
 * Format metadata changes are evaluated on the MATLAB thread instead and skip the undo path.
 * Column names are fetched by evaluating variableEditorColumnNames, and the sort command text can
 * be built statically without running it.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.WorkspaceVariable;

import java.util.List;

/**
 * The proxy for dataset arrays. This class extends the VarEditorDataProxyAdapter to provide column
 * specific methods.
 */
public abstract class AbstractDatasetProxy extends VarEditorDataProxyAdapter {
    

    /**
     * Returns the column names and metadata of the given variable as returned by
     * variableEditorColumnNames, or null if the evaluation fails.
     */
    @Override
    public Object getColumnNamesAndMetaData(String varName) {
        Object objects = null;
        try {
            // Any exception from the evaluation is swallowed, so the caller sees null both on
            // failure and when nothing is returned.
            objects = Matlab.mtFeval("eval", new Object[] {"variableEditorColumnNames(" + varName
            + ");"}, 5);
        }
        catch (Exception e) {
            // ignored; null is returned
        }
        return objects;
    }

    public abstract void renameColumn(WorkspaceVariable variable, int colNumber,
            String newName, WorkspaceUndoManager undoManager);
    
    public void renameRow(WorkspaceVariable variable, int rowNum, String newName,
            WorkspaceUndoManager undoManager) {
        // The row number is inserted as given, with no +1 shift, and newName goes in between
        // single quotes unchanged. For variable ds, row 3 and name r3 the command is
        // variableEditorRowNameCode(ds,'ds',3,'r3').
        String varName = variable.getVariableName();
        String command = "variableEditorRowNameCode(" + varName + ",'" + varName + "',"
        + Integer.toString(rowNum) + ",'" + newName + "')";
        evalMatlabString(variable, command, undoManager);
    }
    
    public void setMetadata(WorkspaceVariable variable, int index, String category, String newName,
            WorkspaceUndoManager undoManager) {
        // Escape single quotes unless they are already doubled
        if (newName.matches(".*\\'.*")) {
            // Quotes are doubled only when the name has a single quote and no doubled pair
            // anywhere. So it's becomes it''s, while it''s is left as it is.
            if (!newName.matches(".*\\'\\'.*")) {
                newName = newName.replaceAll("'", "''");
            }    
        }
        
        String varName = variable.getVariableName();
        final String evalStr = "variableEditorMetadataCode(" + varName + ",'" + varName + "',"
                + index + ",'" + category + "','" + newName + "')";
        
        // A format change evaluates the generated code directly on the MATLAB thread
        if (category.equals("Format")) {
            // For the Format category, the helper's output is itself a string, which is evaluated
            // a second time. This runs asynchronously via start(), bypasses the undo manager, and
            // does nothing on the event thread afterwards.
            MatlabWorker worker = new MatlabWorker() {
                @Override
                public Object runOnMatlabThread() throws Exception {
                    String evalDateStr = (String) Matlab.mtEval(evalStr, 1);
                    Matlab.mtEval(evalDateStr);
                    return null;
                }
                
                @Override
                public void runOnAWTEventDispatchThread(Object o) {
                    // Do nothing
                }
            };
            worker.start();
        }    
        else {
            evalMatlabString(variable, evalStr, undoManager);
        }
    }

    public void deleteTableObjectColumns(WorkspaceVariable variable, List<int[]> rows,
            WorkspaceUndoManager undoManager) {
        String varName = variable.getVariableName();
        // The selected intervals become one MATLAB array literal, which is the third argument of
        // the delete helper.
        final String matlabIntervalArrayString = getMatlabIntervalArrayString(rows);

        final String command = "variableEditorColumnDeleteCode(" + varName + ",'" + varName + "',"
        + matlabIntervalArrayString + ")";
        final MatlabEvalDoer evalDoer = new MatlabEvalDoer(varName, command, true, true,
                undoManager, WorkspaceUndoManager.getNewKey(undoManager));
        // The doer gets a fresh undo key from the manager and is run directly on the calling
        // thread, not started on a worker.
        evalDoer.run();        
    }

    public void deleteTableObjectRows(WorkspaceVariable variable, List<int[]> columns,
            WorkspaceUndoManager undoManager) {

        // The intervals in the parameter named columns select the rows to delete, following the
        // same pattern as column deletion.
        final String matlabIntervalArrayString = getMatlabIntervalArrayString(columns);

        String varName = variable.getVariableName();
        final String command = "variableEditorRowDeleteCode(" + varName + ",'" + varName + "',"
        + matlabIntervalArrayString + ")";
        final MatlabEvalDoer evalDoer = new MatlabEvalDoer(variable.getVariableName(), command,
                true, true, undoManager, WorkspaceUndoManager.getNewKey(undoManager));
        evalDoer.run();     
    }
    
    public void moveColumn(WorkspaceVariable variable, int fromIndex, int toIndex,
            WorkspaceUndoManager undoManager) {
        String varName = variable.getVariableName();
        // Indices arrive zero-based and are sent one-based. Moving column 0 to 2 of ds gives
        // variableEditorMoveColumn(ds,'ds',1,3);.
        String command = "variableEditorMoveColumn(" + varName + ",'" + varName + "',"
        + Integer.toString(fromIndex + 1) + "," + Integer.toString(toIndex + 1) + ");";
        evalMatlabString(variable, command, undoManager);
    }

    /**
     * ascending is pasted in literally as the last argument, so callers pass the MATLAB words true
     * or false. The column names are first turned into a cell array string by
     * getColumnNamesForSort with false.
     */
    public static String generateSortCommandString(WorkspaceVariable variable, String[] columnName, String ascending){
        String cellArrayString = getColumnNamesForSort(columnName, false);

        String varName = variable.getVariableName();
        final String command = "variableEditorSortCode(" + varName + ",'" + varName + "',"
        + cellArrayString + "," + ascending + ")";
        return command;
    }
    
    public void sort(WorkspaceVariable variable, String[] colIndexes, boolean ascending,
            WorkspaceUndoManager undoManager) {      
        final String command;

        // Maps the boolean to the literal text the generated command expects.
        if (ascending) {
            command = generateSortCommandString(variable, colIndexes, "true"); 
        }
        else {
            command = generateSortCommandString(variable, colIndexes, "false");
        }
        
        evalMatlabString(variable, command, undoManager);
    }
    
}
