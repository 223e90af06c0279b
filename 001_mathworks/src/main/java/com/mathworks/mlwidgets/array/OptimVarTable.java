/*
 * Shows a variable as a table whose cells are edited as text and written back by evaluating a
 * MATLAB command. Each edit goes through setValueAt, which builds the command in getCmdForEditCode
 * and runs it through a MatlabEvalDoer tied to the variable's undo manager. Insert, delete, sort,
 * cut, paste, the Delete key and new-variable creation are turned off, while undo and redo stay
 * on.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.Nullable;

public class OptimVarTable extends StringTable
{
    public OptimVarTable(final TabularObjectTableModel tableModel)
    {
        super(tableModel);

        //clear the actions since we don't support insert and delete
        fInsertActions.clear();
        fDeleteActions.clear();
    }

    @Override
    public void setValueAt(final Object value_in, final int row, final int column)
    {
        String curValue = null;
        // A failed read or a cell that is not a String leaves curValue null, and null counts as
        // changed, so the edit is still sent.
        try
        {
            curValue = (String) getValueAt(row, column);
        }
        catch (Exception ex)
        {
        }
        if (curValue == null || !curValue.equals(value_in))
        {
            final String varName = this.getVariableName();
            String cmd = getCmdForEditCode((String) value_in, row, column, varName);
            WorkspaceUndoManager undoManager = WorkspaceUndoManager.getUndoManager(varName);
            final MatlabEvalDoer doer = new MatlabEvalDoer(varName, cmd, true, true, undoManager, WorkspaceUndoManager.getNewKey(undoManager));
            doer.run();
        }
    }

    /**
     * Builds the MATLAB call with 1-based indices and the value as a quoted literal, escaping
     * before trimming; for row 0, column 2, value it's and variable v the result is
     * variableEditorSetDataCode(v, 'v', 1, 3, 'it''s');
     */
    private static String getCmdForEditCode(final String value_in, final int row, final int column, final String varName)
    {
        String value = value_in;
        // Escape single quotes for the MATLAB string literal.
        value = value.replace("'", "''"); // NOI18N
        return "variableEditorSetDataCode(" + varName + ", '" + varName + "', " + ( row + 1 ) + ", " + ( column + 1 ) + ", '" + value.trim() + "');"; // NOI18N
    }

    @Override
    protected void reexamineEditingActions()
    {
        // Undo and redo stay enabled whatever the selection, while every action that would cut or
        // paste data is switched off.
        getUndoAction().setEnabled(true);
        getRedoAction().setEnabled(true);
        getCutAction().setEnabled(false);
        getPasteAction().setEnabled(false);
        getExcelPasteAction().setEnabled(false);
    }

    @Override
    public boolean isSortEnabled()
    {
        return false;
    }

    @Override
    protected void updateForSelectionChange(@Nullable final String[] selectionString)
    {
        updateBaseMenuForSelectionChange(selectionString);
    }

    @Override
    Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions()
    {
        return new EnumMap<INewVariableProvider.CreationParams, MJAbstractAction>(INewVariableProvider.CreationParams.class);
    }

    @Override
    protected void setupInsertDeleteItems(final String className)
    {
        // The class name passed in is ignored; the menu items are always set up as for the string
        // class.
        super.setupInsertDeleteItems("string");
    }

    @Override
    public void processKeyEvent(final KeyEvent event)
    {
        // Delete key presses are dropped here, so they never reach the base table's key handling.
        if (event.getKeyCode() != KeyEvent.VK_DELETE)
        {
            super.processKeyEvent(event);
        }
    }

    @Override
    protected TableColumnModel createDefaultColumnModel()
    {
        return new OptimVarColumnModel(0);
    }

    protected static class OptimVarColumnModel extends StringColumnModel
    {
        OptimVarColumnModel(final int size)
        {
            super(size);
            fTargetColumnWidth = ArrayUtils.getTableColumnWidthForFont(250);
        }
    }

    @Override
    protected void reexamineInsertDeleteEnablement()
    {

    }
}
