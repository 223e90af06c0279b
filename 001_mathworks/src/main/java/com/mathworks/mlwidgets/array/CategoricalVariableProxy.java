package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

import java.util.List;

/**
 * The data proxy of the one-variable arrays that the Variables editor shows like a table's
 * variables (categorical, datetime, duration and calendar duration arrays): their columns have no
 * names, so the edits are plain indexing assignments on the array, each one undoable.
 */
public class CategoricalVariableProxy extends VarEditorDataProxyAdapter
{
    private final int fWorkspaceID;

    public CategoricalVariableProxy(final int workspaceID)
    {
        fWorkspaceID = workspaceID;
    }

    /** The columns of these arrays carry no names or metadata. */
    @Override
    public Object getColumnNamesAndMetaData(final String varName)
    {
        return null;
    }

    /** Columns of these arrays have no names, so there is nothing to rename. */
    @Override
    public void renameColumn(final WorkspaceVariable variable, final int column, final String name,
                             final WorkspaceUndoManager undoManager)
    {
    }

    @Override
    public void deleteTableObjectColumns(final WorkspaceVariable variable, final List<int[]> ranges,
                                         final WorkspaceUndoManager undoManager)
    {
        final String name = variable.getVariableName();
        // All ranges go into one assignment, so one undo step deletes them all.
        evaluate(variable, name + "(:," + getMatlabIntervalArrayString(ranges) + ") = [];", undoManager);
    }

    @Override
    public void deleteTableObjectRows(final WorkspaceVariable variable, final List<int[]> ranges,
                                      final WorkspaceUndoManager undoManager)
    {
        final String name = variable.getVariableName();
        evaluate(variable, name + "(" + getMatlabIntervalArrayString(ranges) + ",:) = [];", undoManager);
    }

    /** Moves a column (zero-based) to a position (zero-based) among the others. */
    @Override
    public void moveColumn(final WorkspaceVariable variable, final int column, final int position,
                           final WorkspaceUndoManager undoManager)
    {
        final String name = variable.getVariableName();
        // The view is zero-based and the engine one-based.
        final int c = column + 1;
        final int p = position + 1;
        // Column 3 to position 1 of a 5-column x gives "x = x(:, [setdiff(1:1,4,'stable') 4
        // setdiff(2:size(x,2),4,'stable')]);", which is order [1 4 2 3 5].
        evaluate(variable, name + " = " + name + "(:, [setdiff(1:" + (p - 1) + "," + c + ",'stable') " + c
                + " setdiff(" + p + ":size(" + name + ",2)," + c + ",'stable')]);", undoManager);
    }

    /** Sorts the rows by the given columns (the engine's column numbers). */
    @Override
    public void sort(final WorkspaceVariable variable, final String[] columns, final boolean ascending,
                     final WorkspaceUndoManager undoManager)
    {
        final String name = variable.getVariableName();
        final StringBuilder keys = new StringBuilder();
        for (String column : columns) {
            // Descending keys are negated, so "2" and "3" give "[-2 -3]" and "[2 3]" when
            // ascending.
            keys.append(keys.length() == 0 ? "" : " ").append(ascending ? "" : "-").append(column);
        }
        evaluate(variable, name + " = sortrows(" + name + ", [" + keys + "]);", undoManager);
    }

    private void evaluate(final WorkspaceVariable variable, final String command,
                          final WorkspaceUndoManager undoManager)
    {
        // Only workspace 0 is changed. In any other workspace the command is not run.
        if (fWorkspaceID == 0) {
            new MatlabEvalDoer(variable.getVariableName(), command, true, true, undoManager,
                               WorkspaceUndoManager.getNewKey(undoManager)).run();
        }
    }
}
