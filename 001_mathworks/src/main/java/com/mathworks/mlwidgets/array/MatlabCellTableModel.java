/*
 * Backs a spreadsheet view of a MATLAB cell array, turning typed and pasted cell edits into MATLAB
 * code run through the user-action MCR. Single-cell text goes to the base class's setValueAt,
 * after double-quoted input is rewritten into a string(...) expression. Block pastes build a
 * SetValuesAtDoer with a fresh undo key. For default-workspace variables it evals a cell-literal
 * assignment, prefixed by code that stores the current value under that key; otherwise it fevals
 * arrayviewfunc with one-based intervals. SetValuesAtUndoer restores the stored value, and each
 * class returns the other from getInverse, so undo and redo alternate on the same key.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager.UndoKey;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.IAsynchronousContentAccessor;
import com.mathworks.widgets.spreadsheet.IMixedTypeDataHandler;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.util.ArrayList;
import java.util.List;

public class MatlabCellTableModel extends AbstractMatlabObjectTableModel implements IMixedTypeDataHandler,
                                                                                    IAsynchronousContentAccessor {
    /**
     * Clamps the last row and column to the last data row and column before delegating, so
     * printing never asks for cells past the data; for example, view rows 0 to 40 with last data
     * row 9 print rows 0 to 9. Does nothing unless the wrapped model is a ValueTableModel.
     */
    public void printSetup(int iFirstViewRow, int iLastViewRow, int iFirstViewColMin, int iLastViewColMax){
        if(fModel instanceof ValueTableModel){
            ((ValueTableModel) fModel).printSetup(iFirstViewRow,  iLastViewRow > getLastDataRow() ? getLastDataRow() : iLastViewRow, iFirstViewColMin,  iLastViewColMax > getLastDataColumn() ? getLastDataColumn() : iLastViewColMax);
        }
    }
    
    /**
     * Defaults to an editable model.
     */
    public MatlabCellTableModel(WorkspaceVariable iVariable) {
        this(iVariable, true);
    }

    // Overloaded constructor to specify dataEditable (call to super)
    public MatlabCellTableModel(WorkspaceVariable iVariable, boolean dataEditable) {
        super(iVariable, dataEditable);
    }

    public MatlabCellTableModel(ValueTableModel vtm, WorkspaceVariable iVariable, boolean dataEditable) {
        super(vtm, iVariable, dataEditable);
    }

    @Override
    protected String getEmptyValueConstructor() {
        // Empty-value expression for this type: a one-element cell holding an empty matrix.
        return "{[]}";
    }

    @Override
    protected String getIndexingOpenToken() {
        // Cell arrays are built with braces; runDefaultWorkspace wraps the pasted values in this
        // token pair to form a cell literal.
        return "{";
    }

    @Override
    protected String getIndexingCloseToken() {
        return "}";
    }

    /**
     * Every range is reported as settable, whatever its bounds.
     */
    public boolean areValuesSettable(int iFirstViewRow, int iLastViewRow, int iFirstViewColMin, int iLastViewColMax) {
        return true;
    }

    /**
     * The value must be a String, since it is cast without a check. Empty input on an empty cell
     * is dropped; otherwise the cell-array special-character message is set before the write.
     * Trimmed text of two or more characters that starts and ends with a double quote becomes a
     * MATLAB string expression; other text passes through untouched.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if (getValueAt(row, column) == null && ((String) value).trim().isEmpty()) {
            return; // If the cell is empty and the value to set is an empty string, then don't set anything.
        } else {
            setCustomMessage(ArrayUtils.getResource("alert.SpecialCharEntryIncompatibilityCellArray"));
        }

        String textToSet = (String) value;
        if (textToSet.trim().length() > 1 && textToSet.trim().startsWith("\"") && textToSet.trim().endsWith("\"")) {
            // First collapses doubled single quotes, then doubles every single quote, so both it's
            // and it''s end up as it''s inside the generated single-quoted literal.
            textToSet = textToSet.replaceAll("''", "'");
            textToSet = textToSet.replace("'", "''");
            textToSet = textToSet.trim();
            // If any of the backslash escapes \n, \r, \t or \b appears, the text goes through
            // sprintf so MATLAB turns it into the control character; for example "a\nb" becomes
            // string(sprintf('a\nb')) and "hi" becomes string('hi').
            String[] escapeSeqs = { "\\n", "\\r", "\\t", "\\b" };
            boolean containsEscapeSequence = false;
            for (String escSeq : escapeSeqs) {              
                if (textToSet.contains(escSeq)) {
                    containsEscapeSequence = true;
                }
            }
            // The trimmed text is at least two characters long here; a lone double quote is passed
            // on as typed.
            final String textWithoutQuotes = textToSet.substring(1, (textToSet.length()-1));
            if (containsEscapeSequence) {
                textToSet = "string(sprintf('" + textWithoutQuotes + "'))";
            } else {
                textToSet = "string('" + textWithoutQuotes + "')";
            }
        }
        // The trailing 0 marks a plain edit; setMixedTypeValueAt passes 1 to the same base method.
        this.setValueAt(textToSet, row, column, 0);
    }

    /**
     * Set the value at the given row and column within the model, treating it as mixed-type data.
     */
    public void setMixedTypeValueAt(Object value, int row, int column) {
        setValueAt(value, row, column, 1);
    }

    /**
     * Picks the paste-incompatibility message by platform: the tabbed variant off Windows and Mac,
     * the Excel variant on them. One row interval and one column interval reduce to a paste
     * anchored at their starts; several intervals are first passed through
     * ArrayUtils.getTruncatedIntervalList with the block's row and column counts.
     */
    public void setValuesAt(Object[][] iValues, List<int[]> iRowIntervals, List<int[]> iColumnIntervals) {
        String pasteGeneralIncompatibilityCellResourceString = !PlatformInfo.isWindows() && !PlatformInfo.isMacintosh() ? 
            "cell.alert.PasteGeneralIncompatabilityTabbed" : "cell.alert.PasteGeneralIncompatabilityExcel";
        if (iRowIntervals.size() == 1 && iColumnIntervals.size() == 1) {
            setValuesAt(iValues, iRowIntervals.get(0)[0], iColumnIntervals.get(0)[0]);
        } else {
            setValuesAt(iValues, ArrayUtils.getTruncatedIntervalList(iRowIntervals, iValues.length), ArrayUtils
                .getTruncatedIntervalList(iColumnIntervals, iValues[0].length), "assignmentPassthrough", false, ArrayUtils.getResource(
                pasteGeneralIncompatibilityCellResourceString, MJUtilities.exciseAmpersand(SpreadsheetUtils.getPasteDataMenuResource())));
        }
    }
    
    /**
     * Pastes the block with its top-left cell at row, column, sending values unquoted so MATLAB
     * reads them as expressions.
     */
    public void setValuesAt(Object[][] values, int row, int column) {
        setValuesAt(values, row, column, "assignmentPassthrough", false, ArrayUtils.getResource(
            !PlatformInfo.isWindows() && !PlatformInfo.isMacintosh() ? 
                "cell.alert.PasteGeneralIncompatabilityTabbed" : "cell.alert.PasteGeneralIncompatabilityExcel",
            MJUtilities.exciseAmpersand(SpreadsheetUtils.getPasteDataMenuResource())));
    }

    /**
     * Mixed-type pastes use arrayviewfunc's createSpreadsheetValues mode with each value quoted as
     * text, and a generic error message.
     */
    public void setMixedTypeValuesAt(Object[][] values, int row, int column) {
        setValuesAt(values, row, column, "createSpreadsheetValues", true, ArrayUtils.getResource(
            "cell.alert.PasteGeneralIncompatability"));
    }

    public void setMixedTypeValuesAt(Object[][] values, List<int[]> rowIntervals, List<int[]> columnIntervals) {
        setValuesAt(values, rowIntervals, columnIntervals, "createSpreadsheetValues", true, ArrayUtils.getResource(
            "cell.alert.PasteGeneralIncompatability"));
    }
    /**
     * Keeps the wrapped ValueTableModel's name in step with this model's.
     */
    void rename(String newName) {
        setVariableName(newName);
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel) fModel).setVariableName(newName);
        }
    }

    /**
     * Does nothing for an empty block. The start cell is wrapped as the one-element intervals
     * [iRow, iRow] and [iColumn, iColumn]; the doer then sees a single interval and extends it by
     * the block's size. Each call draws a new undo key.
     */
    private void setValuesAt(Object[][] iValues, int iRow, int iColumn, String iType, boolean quotifyValues, String iErrorMessage) {
        if (iValues.length > 0 && iValues[0].length > 0) {
            List<int[]> oneByOne_row = new ArrayList<int[]>();
            oneByOne_row.add(new int[] { iRow, iRow });
            List<int[]> oneByOne_column = new ArrayList<int[]>();
            oneByOne_column.add(new int[] { iColumn, iColumn });
            new SetValuesAtDoer(getVariable(), iValues, oneByOne_row, oneByOne_column, iType, quotifyValues, iErrorMessage, WorkspaceUndoManager
                .getNewKey(fUndoManager)).run();
        }

    }
    /**
     * Like the anchored overload but keeps the caller's interval lists; also does nothing for an
     * empty block.
     */
    private void setValuesAt(Object[][] iValues, List<int[]> iRowIntervals, List<int[]> iColumnIntervals, String iType, boolean quotifyValues, String iErrorMessage) {
        if (iValues.length > 0 && iValues[0].length > 0) {
            new SetValuesAtDoer(getVariable(), iValues, iRowIntervals, iColumnIntervals, iType, quotifyValues, iErrorMessage, WorkspaceUndoManager
                .getNewKey(fUndoManager)).run();
        }

    }
    
    /**
     * Unlike rename and printSetup, this casts without checking, so the wrapped model must be a
     * ValueTableModel.
     */
    public void setValueMetaInfo(ValueMetaInfo vmi){
        ((ValueTableModel) fModel).setValueMetaInfo(vmi);
    }
    
    /**
     * Holds the arguments shared by doer and undoer, so each getInverse can rebuild its opposite
     * with the same values, intervals and undo key.
     */
    private static abstract class SetValuesAtRunnable implements InvertableRunnable {
        protected WorkspaceVariable iVariable;
        protected Object[][] iValues;
        protected List<int[]> iRowIntervals;
        protected List<int[]> iColumnIntervals;
        protected String iType;
        protected boolean iQuotify;
        protected String iErrorMessage;

        protected UndoKey iKey;

        /**
         * Row width comes from the first row, so every row is copied to that length; the element
         * objects themselves are still shared with the caller.
         */
        private void assignValues(Object[][] values) {
            // Copy each row into a new array.
            if (values == null) {
                iValues = values;
            } else {
                int rows = values.length;
                int cols = values[0].length;
                iValues = new Object[rows][cols];
                for (int i = 0; i < rows; ++i) {
                    Object[] rowValues = new Object[cols];
                    iValues[i] = rowValues;
                    System.arraycopy(values[i], 0, rowValues, 0, cols);
                }
            }
        }
        SetValuesAtRunnable(WorkspaceVariable iVariable, Object[][] iValues, List<int[]> iRowIntervals, List<int[]> iColumnIntervals,
                            String iType, boolean iQuotify, String iErrorMessage, UndoKey iKey) {
            assert iVariable != null;
            this.iVariable = iVariable;
            this.assignValues(iValues);
            // Copies the lists; the int[] intervals are shared with the caller and never changed.
            this.iRowIntervals = new ArrayList<int[]>(iRowIntervals);
            this.iColumnIntervals = new ArrayList<int[]>(iColumnIntervals);
            this.iType = iType;
            this.iQuotify = iQuotify;
            this.iErrorMessage = iErrorMessage;
            this.iKey = iKey;
        }
    }

    /**
     * Applies the stored values to the variable and reports completion to the undo manager through
     * DoerCompletionObserver.
     */
    private class SetValuesAtDoer extends SetValuesAtRunnable {
        SetValuesAtDoer(WorkspaceVariable iVariable, Object[][] iValues, List<int[]> iRowIntervals, List<int[]> iColumnIntervals, String iType, boolean quotifyValues, String errorMessage, UndoKey key){
            super(iVariable, iValues, iRowIntervals, iColumnIntervals, iType, quotifyValues, errorMessage, key);
        }

        /**
         * Example: a 2x2 block of 1, blank, x, 3 without quoting gives
         * arrayviewfunc('assignmentPassthrough', {1, [], ; x, 3, ; }); blank cells always become
         * [] even when quoting is on.
         */
        private void runDefaultWorkspace() {
            // Every value is set, so the whole assignment is built as one eval string.
            int rows = iValues.length;
            int cols = iValues[0].length;

            StringBuilder evalString = new StringBuilder("arrayviewfunc('" + iType + "', " + getIndexingOpenToken());
            for (int row = 0; row < rows;++row){
                for (int column = 0; column < cols;++column){
                    final String value = iValues[row][column].toString();
                    if (value.trim().length() != 0){
                        if (iQuotify){
                            // Quoted values are wrapped in single quotes after
                            // StringUtils.quoteSingleQuotes escapes them.
                            evalString.append('\'').append(StringUtils.quoteSingleQuotes(value)).append('\'');
                        } else {
                            evalString.append(value);
                        }
                    } else {
                        evalString.append("[]");
                    }
                    evalString.append(", ");
                }
                //Finish off the row.
                evalString.append("; ");
            }
            // Finish off the call to arrayviewfunc
            evalString.append(getIndexingCloseToken()).append(");");

            // Now build the indexing expression.

            StringBuilder evalSubsString;
            // A single interval pair turns into a one-based range from the start: a 2x3 block at
            // zero-based row 2, column 0 covers rows 3 to 4 and columns 1 to 3.
            if (iRowIntervals.size() == 1 && iColumnIntervals.size() == 1) {
                evalSubsString = constructIndexingExpression(iRowIntervals.get(0)[0] + 1, iRowIntervals.get(0)[0] + rows,
                                                             iColumnIntervals.get(0)[0] + 1, iColumnIntervals.get(0)[0] + cols, "(", ")");
            } else {
                evalSubsString = constructIndexingExpression(iRowIntervals, iColumnIntervals, "(", ")");
            }
            // ... and finish off the eval string!

            evalSubsString.append(" = ").append(evalString).append(';');
            if (ArrayUtils.isLogging()) ArrayUtils.log(getClass(), 3, evalSubsString.toString());

            // The storage string for the undo key runs first in the same eval, saving the variable
            // before the assignment so SetValuesAtUndoer can restore it. Failures show
            // iErrorMessage.
            getUserActionMCR().eval(UndoKey.getStorageString(iKey, getVariableName()) + evalSubsString,
                getRefreshErrorDialogCO(iErrorMessage, new DoerCompletionObserver(this, fUndoManager)));
        }

        private void runNonDefaultWorkspace() {
            boolean performRegularAssignment;
            // Unknown types trip the assertion when assertions are on, and otherwise fall back to
            // a regular assignment.
            if (iType.equals("assignmentPassthrough")) {
                performRegularAssignment = true;
            } else if (iType.equals("createSpreadsheetValues")) {
                performRegularAssignment = false;
            } else {
                assert false : "Unrecognized type " + iType;
                performRegularAssignment = true;
            }
            // One-based copies of the zero-based intervals, so a second run of this object, for
            // example on redo, sends the same indices.
            List<int[]> rowIntervals = new ArrayList<int[]>();
            for (int[] interval : iRowIntervals) {
                int[] oneBased = interval.clone();
                rowIntervals.add(oneBased);
                for (int i = 0; i < oneBased.length; ++i) {
                    ++oneBased[i];
                }
            }
            List<int[]> columnIntervals = new ArrayList<int[]>();
            for (int[] interval : iColumnIntervals) {
                int[] oneBased = interval.clone();
                columnIntervals.add(oneBased);
                for (int i = 0; i < oneBased.length; ++i) {
                    ++oneBased[i];
                }
            }
            // This path always reports failures with the generic paste message rather than
            // iErrorMessage.
            getUserActionMCR().feval("arrayviewfunc", new Object[] { "matmSetValuesAt", iVariable, iKey.stringValue(), iValues, rowIntervals, columnIntervals, performRegularAssignment }, 0,
                                     getRefreshErrorDialogCOForFeval(
                                         ArrayUtils.getResource("alert.PasteGeneralIncompatability"),
                                         new DoerCompletionObserver(this, fUndoManager)));
        }

        @Override
        public void run() {
            if (ArrayUtils.isLogging()) ArrayUtils.log(getClass(), 1, "multiple values, " + iRowIntervals + ", " + iColumnIntervals + ", " + iType + ", " + iQuotify + ", " + iErrorMessage);

            // Called before the MATLAB work is queued, so the undo manager takes up the edit
            // produced on completion.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            if (iVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }

        @Override
        public InvertableRunnable getInverse() {
            // The undoer keeps the same key, under which this run's value was saved.
            return new SetValuesAtUndoer(iVariable, iValues, iRowIntervals, iColumnIntervals, iType, iQuotify, iErrorMessage, iKey);
        }
    }

    /**
     * Restores the value saved under the shared key, by a retrieve-and-clear eval in the default
     * workspace or by arrayviewfunc's undo mode elsewhere.
     */
    private class SetValuesAtUndoer extends SetValuesAtRunnable {
        SetValuesAtUndoer(WorkspaceVariable iVariable, Object[][] iValues, List<int[]> iRowIntervals, List<int[]> iColumnIntervals, String iType, boolean quotifyValues, String errorMessage, UndoKey key){
            super(iVariable, iValues, iRowIntervals, iColumnIntervals, iType, quotifyValues, errorMessage, key);
        }

        private void runDefaultWorkspace() {
            getUserActionMCR().eval(
                UndoKey.getRetrieveAndClearValueString(iKey, getVariableName()),
                new UndoerCompletionObserver(fUndoManager));
        }

        private void runNonDefaultWorkspace() {
            getUserActionMCR().feval("arrayviewfunc", new Object[] { "undo", iVariable, iKey.stringValue() }, 0,
                                     new UndoerCompletionObserver(fUndoManager));
        }

        @Override
        public void run() {

            if (ArrayUtils.isLogging()) ArrayUtils.log(getClass(), 2, "multiple values, " + iRowIntervals + ", " + iColumnIntervals + ", " + iType + ", " + iQuotify + ", " + iErrorMessage);

            // Same order as the doer: the undo manager is told to take the next edit before the
            // restore is queued.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            if (iVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }

        @Override
        public InvertableRunnable getInverse() {
            // Redo reruns the original paste with the same key, which saves the value under it
            // again.
            return new SetValuesAtDoer(iVariable, iValues, iRowIntervals, iColumnIntervals, iType, iQuotify, iErrorMessage, iKey);
        }
    }
}
