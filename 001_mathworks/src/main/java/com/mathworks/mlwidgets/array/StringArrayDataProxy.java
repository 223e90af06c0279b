/*
 * Turns variable-editor operations on a string array into MATLAB commands that call
 * StringArrayVariableEditorAdapter functions, and runs them. Each command passes the variable's
 * value, its name as a quoted string, and the affected rows, columns or names. Operations run only
 * when the workspace ID is 0, mostly through an undoable MatlabEvalDoer or evalMatlabString.
 * clearRegion is the one method with a branch for other workspaces, which evaluates through the
 * MCR for user actions.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StringArrayDataProxy extends VarEditorDataProxyAdapter
{
    /**
     * Stays 0 when the no-argument constructor is used, and 0 is the only value for which most
     * operations do anything.
     */
    private int fWorkspaceID = 0;

    public StringArrayDataProxy(final int workspaceID)
    {
        fWorkspaceID = workspaceID;
    }

    public StringArrayDataProxy()
    {
    }

    @Override
    public Object getColumnNamesAndMetaData(final String varName)
    {
        Object output = null;
        try
        {
            // Only workspace 0 is queried; for any other workspace, or if the evaluation throws,
            // null is returned.
            if (fWorkspaceID == 0)
            {
                // The command goes through MATLAB's eval with the variable name spliced in; for x
                // it evaluates
                // internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorColumnNames(x);
                output = Matlab.mtFeval("eval", //NOI18N
                                        new Object[]{"internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorColumnNames(" + varName + ");"}, //NOI18N
                                        5);
            }
        }
        catch (Exception e)
        {
        }
        return output;
    }

    @Override
    public void renameColumn(
            final WorkspaceVariable workspaceVariable,
            final int columnToRename,
            final String newColumnName,
            final WorkspaceUndoManager undoManager)
    {
        final String varName = workspaceVariable.getVariableName();

        if (fWorkspaceID == 0)
        {
            // columnToRename goes into the command as given, with no 1-based shift; for x, column
            // 2 and name Age the call ends in (x,'x',2,'VarNames','Age');
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorMetadataCode(" + //NOI18N
                  varName +
                  ",'" + varName + "'," + columnToRename + ",'VarNames','" + newColumnName + "');";     //NOI18N
            evalMatlabString(workspaceVariable, cmd, undoManager);
        }
    }

    @Override
    public void deleteTableObjectColumns (final WorkspaceVariable workspaceVariable,
                                  final List<int[]> columnIntervals,
                                  final @Nullable WorkspaceUndoManager undoManager)
    {

        final String varName = workspaceVariable.getVariableName();
        final String columnsStr = getMatlabIntervalArrayString(columnIntervals);

        if (fWorkspaceID == 0)
        {
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorColumnDeleteCode(" + //NOI18N
                  varName + ",'" + varName + "'," + columnsStr + ");"; //NOI18N

            // Runs through a MatlabEvalDoer with a new undo key from undoManager, which may be
            // null here.
            final MatlabEvalDoer doer = new MatlabEvalDoer(varName,
                                                           cmd,
                                                           true,
                                                           true,
                                                           undoManager,
                                                           WorkspaceUndoManager.getNewKey(undoManager));
            doer.run();
        }
    }

    @Override
    public void deleteTableObjectRows(final WorkspaceVariable workspaceVariable,
                                      final List<int[]> rowIntervals,
                                      final @Nullable WorkspaceUndoManager undoManager)
    {
        final String rowsStr = getMatlabIntervalArrayString(rowIntervals);

        if (fWorkspaceID == 0)
        {
            // The name is written twice: once bare, so MATLAB passes the variable's value, and
            // once quoted, so it is passed as text.
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorRowDeleteCode(" + //NOI18N
                  workspaceVariable.getVariableName() +
                  ",'" + workspaceVariable.getVariableName() + "'," + rowsStr + ");";//NOI18N

            final MatlabEvalDoer doer = new MatlabEvalDoer(workspaceVariable.getVariableName(),
                                                           cmd,
                                                           true,
                                                           true,
                                                           undoManager,
                                                           WorkspaceUndoManager.getNewKey(undoManager));
            doer.run();
        }
    }

    @Override
    public void moveColumn(final WorkspaceVariable workspaceVariable,
                           final int fromColumn,
                           final int toColumn,
                           final WorkspaceUndoManager undoManager)
    {
        if (fWorkspaceID == 0)
        {
            // Indices become 1-based here: moving column 0 to column 2 of x gives
            // variableEditorMoveColumnCode(x,'x',1,3);
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorMoveColumnCode(" + //NOI18N
                  workspaceVariable.getVariableName() +
                  ",'" + workspaceVariable.getVariableName() + "'," +                                      //NOI18N
                  Integer.toString((fromColumn + 1)) + "," + Integer.toString((toColumn + 1)) + ");"; //NOI18N
            evalMatlabString(workspaceVariable, cmd, undoManager);
        }
    }

    @Override
    public void sort(final WorkspaceVariable workspaceVariable,
                     final String[] columnNames,
                     final boolean sortAscending,
                     final WorkspaceUndoManager undoManager)
    {
        // The column part of the call comes from getColumnNamesForSort; Boolean.toString yields
        // true or false, which MATLAB reads as logical values.
        final String columnNamesSortStr = getColumnNamesForSort(columnNames, false);

        if (fWorkspaceID == 0)
        {
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorSortCode(" + //NOI18N
                  workspaceVariable.getVariableName() +
                  ",'" + workspaceVariable.getVariableName() + "'," +                               // NOI18N
                  columnNamesSortStr + "," + //NOI18N
                  Boolean.toString(sortAscending) + ");"; // NOI18N
            // Like renameColumn and moveColumn, sort goes through evalMatlabString with the undo
            // manager instead of building its own doer.
            evalMatlabString(workspaceVariable, cmd, undoManager);
        }
    }

    @Override
    public void createNewVariable( final WorkspaceVariable workspaceVar,
                            final INewVariableProvider.CreationParams creationParam,
                            final List<int[]> rowIntervals,
                            final List<int[]> colIntervals,
                            final WorkspaceUndoManager undoManager)
    {
        final String rowsStr = getMatlabIntervalArrayString(rowIntervals);
        final String colsStr = getMatlabIntervalArrayString(colIntervals);

        String funcName = null;
        // Maps six creation kinds to adapter function names; any other kind, such as STRING_ARRAY
        // or CATEGORICAL_ARRAY, leaves funcName null, and then nothing is evaluated.
        switch (creationParam)
        {
            case STRUCTURE:
                funcName = "variableEditorCreateNewStruct"; //NOI18N
                break;
            case NUMERIC_ARRAY:
                funcName = "variableEditorCreateNewNumericArray"; //NOI18N
                break;
            case CELL_ARRAY:
                funcName = "variableEditorCreateNewCellArray"; //NOI18N
                break;
            case SEPARATE_VARS:
                funcName = "variableEditorCreateSeparateVariables"; //NOI18N
                break;
            case DATASET_ARRAY:
                funcName = "variableEditorCreateNewDatasetArray"; //NOI18N
                break;
            case TABLE:
                funcName = "variableEditorCreateNewTable"; //NOI18N
                break;
            default:
                break;
        }

        if (null != funcName && fWorkspaceID == 0)
        {
            // Code is appended to the chosen name, so TABLE on x calls
            // internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorCreateNewTableCode(x,'x',rows,cols);
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter." + funcName + "Code(" + //NOI18N
                      workspaceVar.getVariableName() +
                      ",'" + workspaceVar.getVariableName() + "'," + // NOI18N
                      rowsStr + "," + colsStr + ");";//NOI18N

            final MatlabEvalDoer doer = new MatlabEvalDoer(workspaceVar.getVariableName(),
                                                           cmd,
                                                           true,
                                                           true,
                                                           undoManager,
                                                           WorkspaceUndoManager.getNewKey(undoManager),
                                                           3);
            doer.run();
        }

    }

    @Override
    public void clearRegion(final WorkspaceVariable workspaceVar,
                            final List<int[]> rowIntervals,
                            final List<int[]> colIntervals,
                            final WorkspaceUndoManager undoManager)
    {
        final String rowsStr = getMatlabIntervalArrayString(rowIntervals);
        final String colsStr = getMatlabIntervalArrayString(colIntervals);

        // The workspace-0 branch evaluates through evalMatlabString with the undo manager and
        // passes the variable's value.
        if (fWorkspaceID == 0)
        {
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorClearDataCode(" + //NOI18N
                               workspaceVar.getVariableName() +
                               ",'" + workspaceVar.getVariableName() + "'," + // NOI18N
                               rowsStr + "," + colsStr + ");";//NOI18N
            evalMatlabString(workspaceVar, cmd, undoManager);
        }
        else
        {
            // Other workspaces pass the numeric workspace ID instead of the variable's value and
            // call variableEditorClearData, not its Code form; for workspace 2 and x this gives
            // (2,'x',rows,cols).
            final String cmd = "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorClearData(" + //NOI18N
                               workspaceVar.getWorkspaceID() +
                               ",'" + workspaceVar.getVariableName() + "'," + // NOI18N
                               rowsStr + "," + colsStr + ");";//NOI18N
            // Evaluated through the MCR for user actions with no output, and the undo manager is
            // not passed.
            WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(cmd);
        }

    }

}
