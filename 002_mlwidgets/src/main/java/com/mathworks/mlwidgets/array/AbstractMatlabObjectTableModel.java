package com.mathworks.mlwidgets.array;

import com.mathworks.util.StringUtils;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.event.TableModelEvent;

/** A custom-built table model for MATLAB objects, such as class instances and structures-array-with-fields.</p>
 * 
 * <p>In addition to the bookkeeping done by AbstractMatlabTableModel, this model keeps the previous and current
 * values table for the viewed variable, and contains openCellAt functionality.</p>
 * 
 * <p>Package private intentionally.</p>
 */

abstract class AbstractMatlabObjectTableModel extends AbstractMatlabTableModel {
    
    protected Map fNewValues;
    protected Map fOldValues;
    
    AbstractMatlabObjectTableModel(String variable, boolean isNumericRenderingMode) {
        super(new ValueTableModel(variable), isNumericRenderingMode);
        setVariableName(variable);
        fNewValues = new Hashtable();
        fOldValues = new Hashtable();
    }

    
    public void tableChanged(TableModelEvent evt) {
        // Each table change shifts the current values to the previous map and starts an empty
        // current map, so only one prior generation is kept.
        fOldValues = fNewValues;
        fNewValues = new Hashtable();
        super.tableChanged(evt);
    }
    
    public void openCellAt(int row, int col) {
        // The view passes zero-based indices; MATLAB indexing is one-based, so row 0, column 2
        // becomes (1,3).
        StringBuilder result = constructIndexingExpression(row+1, col+1);

        if (ArrayUtils.isLogging()) {
            ArrayUtils.log(this.getClass(), 1, result.toString());
        }

        // The expression appears twice: quoted as the display name and unquoted as the value to
        // open.
        fMatlab.eval("openvar('" + result + "'," + result + ");", ArrayDialog.getErrorDialogCompletionObserver());
    }
    
    protected void setValueAt(Object aValue, int rowIndex, int columnIndex, int editStyle) {
        // this method kicks off the setting operation. see the SVADoer class for details.
        if (!aValue.equals(getValueAt(rowIndex, columnIndex))) {
            (new SVADoer(aValue, rowIndex, columnIndex, editStyle,
                         WorkspaceUndoManager.getNewKey(fUndoManager))).run();
        }
    }

    private abstract static class SVACommandRunnable implements InvertableRunnable {
        protected Object lValue;
        protected int lRow, lColumn, lStyle;
        protected WorkspaceUndoManager.UndoKey lKey;

        SVACommandRunnable(Object aValue, int rowIndex, int columnIndex, int editStyle, WorkspaceUndoManager.UndoKey key) {
            lValue = aValue;
            lRow = rowIndex;
            lColumn = columnIndex;
            lStyle = editStyle;
            lKey = key;
        }
    }

    private class SVADoer extends SVACommandRunnable {
        SVADoer(Object aValue, int rowIndex, int columnIndex, int editStyle, WorkspaceUndoManager.UndoKey key) {
            super(aValue, rowIndex, columnIndex, editStyle, key);
        }

        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(), 1, lValue+", "+lRow+", "+lColumn+", "+lStyle);
            }

            if (fUndoManager != null) {
                // Tells the undo manager that the edit made by this eval is the one to record.
                fUndoManager.receiveNextUndoableEdit();
            }
            
            String value = lValue.toString();
            // A value of only whitespace counts as empty.
            boolean isEmpty = value.trim().length() == 0;
            String executable;

            // the user has committed an edit--let's do it
            // MATLAB indices are one-based
            int adjRow = (lRow+1);
            int adjCol = (lColumn+1);

            // construct the subreference using the cell index
            StringBuilder exec = constructIndexingExpression(adjRow, adjCol);

            // Style 1 treats the text as an expression that may fall back to a string; any other
            // style evaluates the text directly.
            if (lStyle == 1) {
                // put quotes around an empty value:
                if (isEmpty) {
                    // An empty value becomes a pair of quotes so the eval and the fallback both
                    // assign an empty string.
                    value = '\'' + value + '\'';
                }

                // now insulate all quotes (this maximally rigorous treatment
                // replaces each quote with two quotes; single quotes within each of
                // the original quotes will therefore appear as doubled, appropriately
                // reflecting MATLAB's handling of quotes within string literals).
                value = StringUtils.quoteSingleQuotes(value);

                // try evaluating the value as an expression, and if this fails,
                // assign it as a string instead
                if (ArrayUtils.isLogging()){
                    ArrayUtils.log(this.getClass(), 1, exec+", "+value);
                }


                // The storage prefix saves the current cell value under the undo key before it is
                // overwritten, so the undoer can restore it.
                executable = WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName()) +
                        "try, " +
                        "eval('" + exec + " = "+value+";');" +
                        " catch, " +
                        exec + " = '"+value+"';" +
                        " end";

                fMatlab.eval(executable, getRefreshErrorDialogCO(new DoerCompletionObserver(
                                   this, fUndoManager)));
            } else {
                executable = value;
                if (isEmpty) {
                    // Empty input in direct mode assigns the empty matrix instead of a malformed
                    // statement.
                    executable = "[]";
                }
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(this.getClass(), 2, exec+", "+executable);
                }
                fMatlab.eval(WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName()) + exec + " = " + executable + ';',
                    getRefreshErrorDialogCO(new DoerCompletionObserver(
                            this, fUndoManager)));
            }

        }

        public InvertableRunnable getInverse() {
            // The undo carries the same key, so it restores the value saved by this edit.
            return new SVAUndoer(lValue, lRow, lColumn, lStyle, lKey);
        }
    }

    private class SVAUndoer extends SVACommandRunnable {
        SVAUndoer(Object aValue, int rowIndex, int columnIndex, int editStyle, WorkspaceUndoManager.UndoKey key) {
            super(aValue, rowIndex, columnIndex, editStyle, key);
        }

        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(), 1, lValue+", "+lRow+", "+lColumn+", "+lStyle);
            }
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            // Restores the value saved under the key and clears it, so each stored value is used
            // once.
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(lKey, getVariableName()),
                           new UndoerCompletionObserver(fUndoManager));
        }

        public InvertableRunnable getInverse() {
            // Redo re-runs the edit, which saves the value again under the same key.
            return new SVADoer(lValue, lRow, lColumn, lStyle, lKey);
        }
    }
    
}
