/*
 * Table model for an object-array variable in which edits become MATLAB assignment text.
 * setValuesAt wraps a block edit in a SetValuesAtDoer. The doer builds one command string and runs
 * it through getUserActionMCR().eval. That string first stores the current value under an undo
 * key, then grows the array to cover the block, then assigns each changed cell. getInverse turns
 * each doer into an undoer that restores the stored value through the same key, and each undoer
 * into a doer, so undo and redo can alternate over one key.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.IBlockValueSetter;

/**
 * Table model for MATLAB object arrays.
 */
public class MatlabObjArrayTableModel extends AbstractMatlabObjectTableModel implements IBlockValueSetter
{
    public MatlabObjArrayTableModel(WorkspaceVariable variable)
    {
        this(variable, true);
    }

    public MatlabObjArrayTableModel(WorkspaceVariable variable, boolean installUndo)
    {
        super(variable, installUndo);
    }

    /**
     * Construct the model with an extant model and new variable. Note this
     * constructor does not create an undo manager.
     */
    protected MatlabObjArrayTableModel(ValueTableModel model, WorkspaceVariable variable)
    {
        super(model, variable, false /*installUndo*/);
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
        // The message is set before the four-argument setValueAt runs, so it is in place for any
        // alert raised during that edit.
        setCustomMessage(ArrayUtils.getResource("alert.SpecialCharEntryIncompatibilityStructArray"));
        setValueAt(value, row, col, 0);
    }

    public boolean areValuesSettable(int row, int column, int nRows, int nCols)
    {
        return true;
    }

    /**
     * Set a block of values starting at the location specified by row and column.
     */
    public void setValuesAt(Object[][] value, int row, int col)
    {
        // An empty block, either no rows or an empty first row, is dropped here; run reads
        // iValues[0] and would throw on it.
        if ((value.length > 0) && (value[0].length > 0)) {
            // Each block edit gets a fresh key from the undo manager, and the doer and its
            // inverses share that key.
            new SetValuesAtDoer(value, row, col, WorkspaceUndoManager.getNewKey(fUndoManager)).run();
        }
    }

    void rename(String newName)
    {
        setVariableName(newName);
        // The wrapped model is renamed too when it is a ValueTableModel, so both build expressions
        // against the new name.
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel)fModel).setVariableName(newName);
        }
    }

    private abstract static class SetValuesAtRunnable implements InvertableRunnable
    {
        protected Object[][] iValues;
        protected int iRow;
        protected int iColumn;
        protected WorkspaceUndoManager.UndoKey iKey;

        SetValuesAtRunnable(Object[][] values, int row, int column, WorkspaceUndoManager.UndoKey key)
        {
            // clone copies only the outer array, so the row arrays are still shared with the
            // caller.
            iValues = (values != null) ? values.clone() : null;
            iRow = row;
            iColumn = column;
            iKey = key;
        }
    }

    private class SetValuesAtDoer extends SetValuesAtRunnable
    {
        SetValuesAtDoer(Object[][] values, int row, int column, WorkspaceUndoManager.UndoKey key)
        {
            super(values, row, column, key);
        }

        public void run()
        {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(), 1, "multiple values, " + iRow + ", " + iColumn);
            }
            
            // The undo manager is optional, so the receiveNextUndoableEdit call is skipped when
            // fUndoManager is null.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            
            int numRows = iValues.length;
            int numCols = iValues[0].length;

            // The current value is stored under the undo key first, so undo can bring it back.
            StringBuilder assignments = new StringBuilder(WorkspaceUndoManager.UndoKey.getStorageString(iKey, getVariableName()));
            // The indices are 1-based and point at the far corner of the block. For example, a 3x2
            // block at iRow 2 and iColumn 0 gives (5, 2), and setting that cell to 0 makes MATLAB
            // enlarge the array to reach it.
            assignments.append(constructIndexingExpression(iRow + numRows - 1 + 1, iColumn + numCols - 1 + 1));
            assignments.append(" = 0;");
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    Object newValue = iValues[i][j];
                    // Unchanged cells are skipped, except the far corner, which was set to zero
                    // above. A null new value throws here.
                    if ((i == numRows - 1 && j == numCols - 1) || !newValue.equals(getValueAt(iRow + i, iColumn + j))) {
                        // Each cell's index is shifted to 1-based, so block cell (i, j) maps to
                        // (iRow+i+1, iColumn+j+1). The new value is written using its toString
                        // form.
                        assignments.append(
                            constructIndexingExpression(iRow + i + 1, iColumn + j + 1)).
                            append(" = ").
                            append(newValue).append("; ");
                    }
                }
            }
            
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(), 2, assignments.toString());
            }
            getUserActionMCR().eval(assignments.toString(),
                             getRefreshErrorDialogCO(null, new DoerCompletionObserver(this, fUndoManager)));
        }

        public InvertableRunnable getInverse()
        {
            // The undoer keeps the same values, position and key, so its own inverse can redo this
            // edit.
            return new SetValuesAtUndoer(iValues, iRow, iColumn, iKey);
        }
    }

    private class SetValuesAtUndoer extends SetValuesAtRunnable
    {
        SetValuesAtUndoer(Object[][] values, int row, int column, WorkspaceUndoManager.UndoKey key)
        {
            super(values, row, column, key);
        }

        public void run()
        {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(), 2, "multiple values, " + iRow + ", " + iColumn);
            }

            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            // One command both restores the value stored under iKey into the variable and clears
            // the stored copy.
            String undoString = WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(iKey, getVariableName());

            getUserActionMCR().eval(undoString, new UndoerCompletionObserver(fUndoManager));
        }

        public InvertableRunnable getInverse()
        {
            return new SetValuesAtDoer(iValues, iRow, iColumn, iKey);
        }
    }

    protected String getEmptyValueConstructor()
    {
        // The empty-array literal for this model is the MATLAB expression [].
        return "[]";
    }

    protected String getIndexingOpenToken()
    {
        return "(";
    }

    protected String getIndexingCloseToken()
    {
        return ")";
    }
}
