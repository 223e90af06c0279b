/*
 * Turns struct array table edits into MATLAB commands that call static functions of
 * internal.matlab.array.StructArrayVariableEditorAdapter, so renaming, deleting, moving, sorting,
 * clearing and extracting happen in MATLAB rather than in Java. Every operation branches on
 * fWorkspaceID. For 0 it calls the variant whose name ends in "Code", passing the variable itself
 * and its quoted name, and runs it through evalMatlabString or a MatlabEvalDoer together with the
 * undo manager. For any other ID it calls the variant without that suffix, passing the ID and the
 * quoted name, and evaluates it through WorkspaceMCRProvider without the undo manager. Row and
 * column selections reach MATLAB as interval strings built by getMatlabIntervalArrayString.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * This class is used to redirect client commands back to Matlab
 * to get data that is not currently available to the client
 */
public class StructArrayDataProxy extends VarEditorDataProxyAdapter
{
    /**
     * Target workspace of every command; 0 selects the local-workspace branches, and it stays 0
     * when the no-argument constructor is used.
     */
    private int fWorkspaceID = 0;

    /**
     * Constructs a new instance based on the provided workspace ID.
     *
     * @param id Workspace ID.
     */
    public StructArrayDataProxy(int id)
    {
        super();
        fWorkspaceID = id;
    }

    /**
     * Binds the proxy to the local workspace, since fWorkspaceID keeps its default of 0.
     */
    public StructArrayDataProxy()
    {
        super();
    }

    /**
     * Get the names of all columns.
     *
     * @return Result of the MATLAB evaluation, or null on failure.
     */
    @Override
    public Object getColumnNamesAndMetaData(String varName)
    {
        Object result = null;

        try {
            // Passed to mtFeval as the number of values to return.
            int returnVal = 5;
            //Code path slightly different if we're using an external workspace
            if (fWorkspaceID == 0) {
                // The local call passes varName unquoted so MATLAB resolves the variable itself;
                // the other branch quotes the name and adds the ID so the adapter finds it in that
                // workspace.
                result = Matlab.mtFeval("eval",
                        new Object[]
                                {
                                        "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorColumnNames(" +
                                                varName + ");"
                                },
                        returnVal);
            } else {
                result = Matlab.mtFeval("eval",
                        new Object[]
                                {
                                        "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorColumnNamesWorkspace(" +
                                                fWorkspaceID + ", '" + varName + "');"
                                },
                        returnVal);
            }
        } catch (Exception swallowed) {
        }

        // Still null if either mtFeval call threw, because the exception is swallowed above.
        return result;
    }

    @Override
    public void renameColumn(WorkspaceVariable workspaceVariable, int columnIndex, String newLabel, WorkspaceUndoManager undoManager)
    {
        // columnIndex is sent unchanged here, whereas moveColumn adds 1 to its indices before
        // sending them.
        String fVariableName = workspaceVariable.getVariableName();
        if (fWorkspaceID == 0) {
            evalMatlabString(workspaceVariable,
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorMetadataCode(" +
                            fVariableName + ",'" + fVariableName + "'," + columnIndex + ",'VarNames','" + newLabel + "');", undoManager);
        } else {
            String evalString =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorMetadata(" +
                            workspaceVariable.getWorkspaceID() + ",'" + workspaceVariable.getVariableName() + "'," + columnIndex + ",'VarNames','" + newLabel + "');";
            // This branch sends workspaceVariable.getWorkspaceID(), not fWorkspaceID, and the undo
            // manager is not used.
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalString);
        }
    }

    /**
     * Delete a range of columns.
     *
     * @param workspaceVariable Variable data structure.
     * @param intervals         List of column intervals to delete. null = whole table.
     * @param undoManager       Undo manager or null.
     */
    @Override
    public void deleteTableObjectColumns(WorkspaceVariable workspaceVariable, List<int[]> intervals, @Nullable WorkspaceUndoManager undoManager)
    {
        String fVariableName = workspaceVariable.getVariableName();
        // Converted before branching so both the local and the workspace command embed the same
        // interval text.
        String interval_str = getMatlabIntervalArrayString(intervals);
        if (fWorkspaceID == 0) {
            String evalString = "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorColumnDeleteCode(" +
                    fVariableName + ",'" + fVariableName + "'," + interval_str + ");";
            // Deletion builds a MatlabEvalDoer instead of calling evalMatlabString, passing both
            // boolean flags as true and a fresh key from WorkspaceUndoManager.getNewKey, then runs
            // it at once.
            MatlabEvalDoer doer = new MatlabEvalDoer(fVariableName, evalString, true, true, undoManager,
                    WorkspaceUndoManager.getNewKey(undoManager));
            doer.run();
        } else {
            String evalString =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorColumnDelete(" +
                            workspaceVariable.getWorkspaceID() + ",'" + workspaceVariable.getVariableName() + "'," + interval_str + ");";
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalString);
        }
    }

    /**
     * Delete a range of rows.
     *
     * @param workspaceVariable Variable data structure.
     * @param intervals         List of row intervals to delete. null = whole table.
     * @param undoManager       Undo manager or null.
     */
    @Override
    public void deleteTableObjectRows(WorkspaceVariable workspaceVariable, List<int[]> intervals, @Nullable WorkspaceUndoManager undoManager)
    {
        // Rows follow the same two paths as deleteTableObjectColumns, with the row variants of the
        // adapter functions.
        String interval_str = getMatlabIntervalArrayString(intervals);
        if (fWorkspaceID == 0) {
            String evalString = "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorRowDeleteCode(" +
                    workspaceVariable.getVariableName() + ",'" + workspaceVariable.getVariableName() + "'," + interval_str + ");";
            MatlabEvalDoer doer = new MatlabEvalDoer(workspaceVariable.getVariableName(), evalString, true, true, undoManager,
                    WorkspaceUndoManager.getNewKey(undoManager));
            doer.run();
        } else {
            String evalString =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorRowDelete(" +
                            workspaceVariable.getWorkspaceID() + ",'" + workspaceVariable.getVariableName() + "'," + interval_str + ");";
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalString);
        }
    }

    @Override
    public void moveColumn(WorkspaceVariable workspaceVariable, int columnIndex, int newIndex, WorkspaceUndoManager undoManager)
    {
        String fVariableName = workspaceVariable.getVariableName();
        if (fWorkspaceID == 0) {
            // Adding 1 turns the table's 0-based indices into MATLAB's 1-based positions; moving
            // column 0 to index 2 sends 1 and 3.
            evalMatlabString(workspaceVariable,
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorMoveColumnCode(" +
                            fVariableName + ",'" + fVariableName +
                            "'," + Integer.toString(columnIndex + 1) + "," + Integer.toString(newIndex + 1) + ");", undoManager);
        } else {
            String evalString =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorMoveColumn(" +
                            workspaceVariable.getWorkspaceID() + ",'" + workspaceVariable.getVariableName() + "'," + Integer.toString(columnIndex + 1) + "," + Integer.toString(newIndex + 1) + ");";
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalString);
        }
    }

    /**
     * Sort the given tabular object table.
     *
     * @param workspaceVariable
     * @param columnNames
     */
    @Override
    public void sort(WorkspaceVariable workspaceVariable, String[] columnNames, boolean ascending, WorkspaceUndoManager undoManager)
    {
        String fVariableName = workspaceVariable.getVariableName();
        // getColumnNamesForSort, called with false, builds the column list argument; ascending is
        // written out by Boolean.toString as true or false, which MATLAB reads as logical values.
        String column_str = getColumnNamesForSort(columnNames, false);
        if (fWorkspaceID == 0) {
            evalMatlabString(workspaceVariable,
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorSortCode(" +
                            fVariableName + ",'" + fVariableName +
                            "'," + column_str + "," + Boolean.toString(ascending) + ");", undoManager);
        } else {
            String evalString =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorSort(" +
                            workspaceVariable.getWorkspaceID() + ",'" + workspaceVariable.getVariableName() + "'," +
                            column_str + "," + Boolean.toString(ascending) + ");";
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalString);
        }
    }

    @Override
    public void createNewVariable(WorkspaceVariable workspaceVariable, INewVariableProvider.CreationParams params, List<int[]> rows, List<int[]> cols, WorkspaceUndoManager undoManager)
    {
        String fVariableName = workspaceVariable.getVariableName();
        String rows_str = getMatlabIntervalArrayString(rows);
        String cols_str = getMatlabIntervalArrayString(cols);
        String function_str = null;
        // Maps the creation type to the base name of an adapter function; any other value, such as
        // CATEGORICAL_ARRAY or STRING_ARRAY, leaves function_str null so that nothing is
        // evaluated.
        switch (params) {
            case STRUCTURE:
                function_str = "variableEditorCreateNewStruct";
                break;
            case NUMERIC_ARRAY:
                function_str = "variableEditorCreateNewNumericArray";
                break;
            case CELL_ARRAY:
                function_str = "variableEditorCreateNewCellArray";
                break;
            case SEPARATE_VARS:
                function_str = "variableEditorCreateSeparateVariables";
                break;
            case DATASET_ARRAY:
                function_str = "variableEditorCreateNewDatasetArray";
                break;
            case TABLE:
                function_str = "variableEditorCreateNewTable";
                break;
        }

        // New variables are only created in the local workspace.
        if (function_str != null) {
            if (fWorkspaceID == 0) {
                // The "Code" suffix is appended to the base name; for TABLE and a variable x this
                // builds
                // internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorCreateNewTableCode(x,'x',rows,cols);.
                String evalString = "internal.matlab.array.StructArrayVariableEditorAdapter." + function_str + "Code(" +
                        fVariableName + ",'" + fVariableName + "'," + rows_str + "," + cols_str + ");";
                // Built like the delete doers, but with an extra trailing argument of 3.
                MatlabEvalDoer doer = new MatlabEvalDoer(fVariableName, evalString, true, true, undoManager,
                        WorkspaceUndoManager.getNewKey(undoManager), 3);
                doer.run();
            }
        }
    }

    @Override
    public void clearRegion(WorkspaceVariable workspaceVariable, List<int[]> rows, List<int[]> cols, WorkspaceUndoManager undoManager)
    {
        String fVariableName = workspaceVariable.getVariableName();
        // Rows and columns go as separate interval strings, with rows passed to the adapter before
        // columns.
        String rowIntervalStr = getMatlabIntervalArrayString(rows);
        String colIntervalStr = getMatlabIntervalArrayString(cols);

        if (fWorkspaceID == 0) {
            evalMatlabString(workspaceVariable,
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorClearDataCode(" +
                            fVariableName + ",'" + fVariableName +
                            "'," + rowIntervalStr + "," + colIntervalStr + ");", undoManager);
        } else {
            String evalString =
                    "internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorClearData(" +
                            workspaceVariable.getWorkspaceID() + ",'" + workspaceVariable.getVariableName() + "'," +
                            rowIntervalStr + "," + colIntervalStr + ");";
            // This branch also leaves the undo manager unused.
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalString);
        }
    }
}
