package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.IAsynchronousContentAccessor;
import com.mathworks.widgets.spreadsheet.IMultipleBlockValueSetter;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;

/**
 * TableModel for a MATLAB array variable. Value access is delegated to the
 * wrapped ValueTableModel.
 */
public class MatlabArrayTableModel extends AbstractMatlabTableModel
                                  implements IMultipleBlockValueSetter,
                                             IAsynchronousContentAccessor {
    /**
     * This is set to null by cleanup. getMatlabDataType dereferences it, so no type-dependent
     * method may run after cleanup.
     */
    private MatlabDataTypeSupplier fMDTS = null;

    /*****************************************************************************************************
     * Special stuff for character arrays.
     *
     * If the variable is a char array, the table grows by 1 with no buffer zone. The original increment
     * and buffer sizes are remembered so they can be restored if the variable stops being a char array.
     *****************************************************************************************************/

    private int fOrigIncrement = fIncrementSize;
    /**
     * This starts from the inherited value at construction and is replaced each time the variable
     * becomes a char array.
     */
    private int fOrigBuffer = fBufferZoneSize;

    public void printSetup(int startRow, int endRow, int startColumn, int endColumn) {
        // We are a wrapper class for ValueTableModel -- all of this non-table
        // model specific code need to be handled in that class. However, we
        // need to make sure that the endRow or the endColumn does not go past
        // the last data row/column
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel) fModel).printSetup(startRow,
                                                  endRow > getLastDataRow() ? getLastDataRow() : endRow,
                                                  startColumn,
                                                  endColumn > getLastDataColumn() ? getLastDataColumn() : endColumn);
        }
    }

    public MatlabArrayTableModel(WorkspaceVariable variable) {
        // vary infrequently
        this(variable, true);
    }

    public MatlabArrayTableModel(WorkspaceVariable variable, boolean varyInfrequently) {
        this(new ValueTableModel(variable, true), variable, varyInfrequently);
    }

    public MatlabArrayTableModel(ValueTableModel model, WorkspaceVariable variable, boolean varyInfrequently) {
        super(model, variable, varyInfrequently);
        fMDTS = new MatlabDataTypeSupplier(variable);
    }

    /**
     * Sets the value for the indicated cell. A blank value is replaced by the
     * empty value constructor for this variable's type.
     *
     * @param value the data to set. Can be any supported type.
     * @param row the row to be changed
     * @param column the column to be changed
     * @see #setValueAtPreMethod
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        Object currentValue = getValueAt(row, column);

        // Ignore a blank entry when the cell currently holds nothing
        if (currentValue != null || !(value instanceof String) || !((String) value).trim().isEmpty()) {
            super.setValueAt(validateEmpty(value), row, column);
        }
    }

    private Object validateEmpty(Object value) {
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return getEmptyValueConstructor();
        } else {
            return value;
        }
    }

    /**
     * Rename the name of the variable associated with this table model to the
     * provided variable name
     *
     * @param newName The new name of the variable.
     */
    void rename(final String newName) {
        setVariableName(newName);
        // The wrapped model is renamed too, so statements built from either model use the new
        // name.
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel) fModel).setVariableName(newName);
        }
    }

    @Override
    public void cleanup() {
        // The null check makes a repeated cleanup skip this step and still reach super.cleanup().
        if (fMDTS != null) {
            fMDTS.cleanup();
            fMDTS = null;
        }
        super.cleanup();
    }

    /**
     * Called prior to every update, regardless of whether the update results
     * from a<br>
     * paste,<br>
     * drag,<br>
     * delete or<br>
     * normal edit
     * <p>
     * On the MATLAB side, this method handles everything that requires a special
     * action for cell arrays. The method takes the row and column of the edited
     * cell and reexamines the size of the variable getVariable(). If the location
     * is beyond the size of the original dataArray, this method then appends the
     * the necessary amount of empty cells to one or both of the dimensions.
     */
    @Override
    public void setValueAtPreMethod(int rowIndex, int columnIndex) {
        super.setValueAtPreMethod(rowIndex, columnIndex);
        // Pay attention ONLY if this is a cell array (data type 1).
        boolean do_expansion = (getMatlabDataType() == 1);

        // If we know we're in a cell array, we first need to decide if we're going to
        // do this at all -- if rowIndex and columnIndex lie inside the current data block,
        // or directly next to a single-row/single-column block, there's nothing to expand.

        if (do_expansion) {
            if ((rowIndex <= getLastDataRow()) && (columnIndex <= getLastDataColumn())) {
                do_expansion = false;
            }
            // A one-row block edited in the column just past its end is left to the assignment
            // itself. For a 1x3 cell, editing (0,3) adds no filler statement. The next check does
            // the same for one-column blocks.
            if (rowIndex == 0 && getLastDataRow() == 0 && columnIndex == getLastDataColumn() + 1) {
                do_expansion = false;
            }
            if (columnIndex == 0 && getLastDataColumn() == 0 && rowIndex == getLastDataRow() + 1) {
                do_expansion = false;
            }
        }

        // Need to check here to see if we're actually going to have to change anything.
        // If do_expansion is false at this point, there's nothing to change, and we can
        // skip the rest of this.

        if (do_expansion) {
            StringBuilder constructor_row = new StringBuilder("");
            if (rowIndex > getLastDataRow()) {
                // rowIndex + 1 is the MATLAB 1-based row. Filling that row with {''} grows the
                // cell array before the edit is applied.
                constructor_row = constructIndexingExpression(-100,
                                                              rowIndex + 1,
                                                              1,
                                                              -17).append(" = {''};");
            }
            StringBuilder constructor_column = new StringBuilder("");
            if (columnIndex > getLastDataColumn()) {
                constructor_column = (constructIndexingExpression(1,
                                                                  -17,
                                                                  -100,
                                                                  columnIndex + 1)).append(" = {''};");
            }
            // At least one part is non-empty here, because reaching this point means the cell lies
            // outside the current block on rows, columns or both. When both parts are set, the row
            // statement runs first.
            final String statement = constructor_row.append(constructor_column).toString();
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(),
                               1,
                               statement);
            }
            // evalNoOutput executes a statement and returns immediately; we don't need
            // to wait for anything more.
            getUserActionMCR().evalNoOutput(statement);
        } // end of "if (do_expansion)"
    }

    /**
     * Returns the MATLAB data type of this table model's variable
     */
    public int getMatlabDataType() {
        return fMDTS.getDataType();
    }

    /**
     * Get the default value of a cell in the table
     */
    @Override
    protected String getEmptyValueConstructor() {
        // The cell type is checked before fIsChar, so a cell array gets "{''}" whatever fIsChar
        // holds.
        if (getMatlabDataType() == 1) {
            return "{''}";
        } else if (fIsChar) {
            return "''";
        } else {
            return "0";
        }
    }

    /**
     * Return true if values can be set over the selected cells, false otherwise
     */
    public boolean areValuesSettable(int startRow, int stopRow, int startCol, int stopCol) {
        // This always returns true, whatever the range.
        return true;
    }

    /**
     * Builds the MATLAB literal for the pasted values, stores it in the hash
     * table and returns its key.
     */
    private int createHashValueForPaste(final Object[][] values) {
        // This builds a MATLAB literal row by row. For a numeric target, {{1,2},{3,""}} becomes
        // "[1, 2;3, 0]". For a char array, {{"a","b"}} becomes "['a', 'b']". A cell array uses
        // braces. A null element is written as the text null.
        final int matlabDataType = getMatlabDataType();
        final boolean isCharArr = matlabDataType == 4;
        final boolean isNumeric = isTypeNumeric(matlabDataType);

        String leftDelim = "[";
        String rightDelim = "]";

        if (matlabDataType == 1) {
            leftDelim = "{";
            rightDelim = "}";
        }

        StringBuilder valuesBuilder = new StringBuilder(leftDelim);

        final int m = values.length;
        for (int i = 0; i < m; i++) {
            Object values_i[] = values[i];
            final int n = values_i.length;
            for (int j = 0; j < n; j++) {
                if (isCharArr) {
                    valuesBuilder.append('\'');
                }
                Object value_j = values_i[j];
                String outString = (value_j == null ? "null" : value_j.toString());
                if (isCharArr) {
                    // quotes inside a char literal are written doubled
                    outString = outString.replace("'", "''");
                }
                // empty entries become 0 when the paste target is numeric
                if (isNumeric && outString.isEmpty()) {
                    valuesBuilder.append("0");
                } else {
                    valuesBuilder.append(outString);
                }
                if (isCharArr) {
                    valuesBuilder.append('\'');
                }
                if (j < n - 1) {
                    // Append a comma to separate the matrix values.
                    valuesBuilder.append(", ");
                } else {
                    if (i < m - 1) {
                        // Append a semicolon so that we indicate end-of-row in the matrix.
                        valuesBuilder.append(';');
                    }
                }
            }
        }

        valuesBuilder.append(rightDelim);
        return putStringIntoHashTable(valuesBuilder.toString());
    }

    /**
     * Sets a block of values starting at the given cell in the default workspace.
     * Char arrays are assigned as a whole.
     *
     * @param values
     * @param row
     * @param column
     */
    private void setValuesAtDefaultWorkspace(Object[][] values, int row, int column) {

        final int hashValue = createHashValueForPaste(values);
        boolean isCharArr = getMatlabDataType() == 4;
        final String statementRowPart;
        final String statementColPart;
        // A char array is always assigned as a whole, so the left-hand side is just the variable
        // name and row and column are ignored.
        if (isCharArr) {
            statementRowPart = "";
            statementColPart = "";
        } else {
            // For row 2, column 0 and a 3x2 block, the target is "(3:5,1:2)". The width comes from
            // values[0] alone, so the rows are expected to be the same length.
            statementRowPart = '(' + Integer.toString(row + 1) + ':' + Integer.toString(row + values.length) + ',';
            statementColPart = Integer.toString(column + 1) + ':' + Integer.toString(column + values[0].length) + ')';
        }
        String statement = getVariableName() + statementRowPart + statementColPart;

        if (ArrayUtils.isLogging()) {
            ArrayUtils.log(this.getClass(), 2, statement + ", " + hashValue);
            ArrayUtils.log(this.getClass(),
                           3,
                           statement + " = eval(" + MatlabArrayTableModel.class.getName() + ".getHashedAssignmentRHS(" + hashValue + ").toString);");
        }

        // Each paste takes a new undo key, which both the doer and its inverse carry.
        WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        SetValuesAtDoer sv = new SetValuesAtDoer(getVariable(), statement, Integer.toString(hashValue), key);
        sv.run();
    }

    private void setValuesAtNonDefaultWorkspace(final Object[][] values, final int row, final int column) {
        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        List<int[]> selections = new ArrayList<int[]>();
        // A single cell is passed as a {start, end} range with both ends equal.
        selections.add(new int[]{row, row});
        List<int[]> colSelections = new ArrayList<int[]>();
        colSelections.add(new int[]{column, column});
        SetValuesAtDoer sv = new SetValuesAtDoer(getVariable(), values, selections, colSelections, key);
        sv.run();
    }

    public void setValuesAt(final Object[][] values, final int row, final int column) {

        // Null or zero-row input does nothing. No undo key is taken and no statement is run.
        if (values != null && values.length > 0) {

            if (getVariable().isDefaultWorkspace()) {
                setValuesAtDefaultWorkspace(values, row, column);
            } else {
                setValuesAtNonDefaultWorkspace(values, row, column);
            }
        }
    }

    private void setValuesAtDefaultWorkspace(Object[][] values, List<int[]> selections, List<int[]> colSelections) {
        final int hashValue = createHashValueForPaste(values);
        final boolean charArray = getMatlabDataType() == 4;

        String statement;
        if (charArray) {
            statement = getVariableName();
        } else {
            statement = getVariableName()
                    + "(" + SpreadsheetUtils.getSelectionString(selections, -1) + "," + SpreadsheetUtils.getSelectionString(colSelections, -1) + ")";
        }

        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        SetValuesAtDoer sv = new SetValuesAtDoer(getVariable(), statement, Integer.toString(hashValue), key);
        sv.run();

    }

    private void setValuesAtNonDefaultWorkspace(Object[][] values, List<int[]> selections, List<int[]> colSelections) {
        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        SetValuesAtDoer sv = new SetValuesAtDoer(getVariable(), values, selections, colSelections, key);
        sv.run();
    }

    /**
     * Set the values on this table at the given selections in the x and y
     * directions.
     *
     * @param values The values to set given to this table
     * @param selections List of row selections to set the values over
     * @param colSelections List of column selections to set the values over
     */
    public void setValuesAt(Object[][] values, List<int[]> selections, List<int[]> colSelections) {

        if (values != null && values.length > 0) {
            // With one row range and one column range, only the start corner is used and the block
            // size comes from values. With several ranges, the selection strings define the
            // target.
            if (selections.size() == 1 && colSelections.size() == 1) {
                setValuesAt(values, selections.get(0)[0], colSelections.get(0)[0]);
            } else {
                if (getVariable().isDefaultWorkspace()) {
                    setValuesAtDefaultWorkspace(values, selections, colSelections);
                } else {
                    setValuesAtNonDefaultWorkspace(values, selections, colSelections);
                }
            }
        }

    }

    // MATLAB numeric data types (6 through 15)
    private static boolean isTypeNumeric(final int type) {
        return type == 6 ||
               type == 7 ||
               type == 8 ||
               type == 9 ||
               type == 10 ||
               type == 11 ||
               type == 12 ||
               type == 13 ||
               type == 14 ||
               type == 15;
    }

    public void setValueMetaInfo(ValueMetaInfo metaInfo) {
        ((ValueTableModel) fModel).setValueMetaInfo(metaInfo);
    }

    /**
     * Abstract runnable class for doing and undoing setValuesAt calls.
     */
    private abstract static class SetValuesAtRunnable implements InvertableRunnable {

        protected WorkspaceVariable iVariable;
        protected String iLHS;
        protected String iHashValue;
        protected Object iValues[][];
        protected List<int[]> iAList;
        protected List<int[]> iBList;
        protected List<int[]> iSelections;
        protected List<int[]> iColSelections;
        protected WorkspaceUndoManager.UndoKey iKey;

        private void assignValues(final Object values[][]) {
            final int m = values.length;
            final int n = values[0].length;
            // Each row is copied to the width of the first row. A shorter row makes
            // System.arraycopy throw, and extra elements in a longer row are dropped. Only the row
            // arrays are copied; the elements are shared.
            iValues = new Object[m][];
            for (int i = 0; i < m; i++) {
                iValues[i] = new Object[n];
                System.arraycopy(values[i], 0, iValues[i], 0, n);
            }
        }

        SetValuesAtRunnable(WorkspaceVariable variable, Object values[][],
                            List<int[]> selections, List<int[]> colSelections, WorkspaceUndoManager.UndoKey key) {
            iVariable = variable;
            assignValues(values);

            // Copy the selection lists and convert the indices to MATLAB's
            // 1-based indexing, e.g. {{0, 0}} becomes {{1, 1}}
            iSelections = selections;
            // The caller's 0-based lists are kept unconverted for getInverse. The inverse object
            // runs this constructor again and does its own +1 conversion, so passing iAList/iBList
            // instead would shift the indices by one on every undo or redo.
            iColSelections = colSelections;
            iAList = new ArrayList<int[]>();
            for (int[] s : selections) {
                int[] a = s.clone();
                iAList.add(a);
                for (int i = 0; i < a.length; i++) {
                    a[i]++;
                }
            }

            iBList = new ArrayList<int[]>();
            for (int[] s : colSelections) {
                int[] a = s.clone();
                iBList.add(a);
                for (int i = 0; i < a.length; i++) {
                    a[i]++;
                }
            }

            iKey = key;
        }

        /**
         * This form leaves iValues and the selection lists null, so it serves only the
         * default-workspace path, which needs just the left-hand side and the hash key.
         */
        SetValuesAtRunnable(WorkspaceVariable variable, String lhs, String hashValue, WorkspaceUndoManager.UndoKey key) {
            iVariable = variable;
            iLHS = lhs;
            assert hashValue != null;
            iHashValue = hashValue;
            iKey = key;
        }
    }

    /**
     * Do the operation of setValuesAt
     */
    private class SetValuesAtDoer extends SetValuesAtRunnable {

        SetValuesAtDoer(WorkspaceVariable variable, Object values[][],
                        List<int[]> selections, List<int[]> colSelections, WorkspaceUndoManager.UndoKey key) {
            super(variable, values, selections, colSelections, key);
        }

        SetValuesAtDoer(WorkspaceVariable variable, String lhs, String hashValue, WorkspaceUndoManager.UndoKey key) {
            super(variable, lhs, hashValue, key);
        }

        private void runDefaultWorkspace() {
            assert iHashValue != null;
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(),
                               1,
                               iLHS + ", " + iHashValue + ", " + iKey);
            }

            // This is called before the eval or feval is issued, on every path of both the doer
            // and the undoer.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            // The default workspace passes the key as MATLAB statement text. The other path passes
            // iKey.stringValue() as an feval argument.
            final String keyStr = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // The right-hand side is not embedded in the statement text. MATLAB fetches it through
            // getHashedAssignmentRHS and evals it, and that fetch also removes it from the table.
            getUserActionMCR()
                    .eval(iLHS + " = arrayviewfunc('doHashedAssignment', " + iVariable.getVariableName()
                            + ", eval(" + MatlabArrayTableModel.class.getName() + ".getHashedAssignmentRHS(" + iHashValue + ").toString), " + keyStr + ");",
                          getRefreshErrorDialogCO(ArrayUtils.getResource("alert.PasteGeneralIncompatability"),
                                                  new DoerCompletionObserver(this, fUndoManager)));
        }

        private void runNonDefaultWorkspace() {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           new Object[]{"matmSetValuesAt", iVariable, iKey.stringValue(), iValues, iAList, iBList, Boolean.valueOf(true)},
                           0,
                           getRefreshErrorDialogCOForFeval(ArrayUtils.getResource("alert.PasteGeneralIncompatability"),
                                                           new DoerCompletionObserver(this, fUndoManager)));
        }

        @Override
        public void run() {
            if (iVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }

        @Override
        public InvertableRunnable getInverse() {
            // The inverse keeps the same workspace split as run(): a hash-key form for the default
            // workspace and a values-and-selections form otherwise.
            if (iVariable.isDefaultWorkspace()) {
                return new SetValuesAtUndoer(iVariable, iLHS, iHashValue, iKey);
            }

            return new SetValuesAtUndoer(iVariable, iValues, iSelections, iColSelections, iKey);
        }
    }

    /**
     * Undo the operation of setValuesAt
     */
    private class SetValuesAtUndoer extends SetValuesAtRunnable {

        SetValuesAtUndoer(WorkspaceVariable variable, String lhs, String hashValue, WorkspaceUndoManager.UndoKey key) {
            super(variable, lhs, hashValue, key);
        }

        SetValuesAtUndoer(WorkspaceVariable variable, Object values[][], List<int[]> selections, List<int[]> colSelections, WorkspaceUndoManager.UndoKey key) {
            super(variable, values, selections, colSelections, key);
        }

        private void runDefaultWorkspace() {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            final String keyStr = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            getUserActionMCR().eval(iVariable.getVariableName()
                    + " = arrayviewfunc('undoHashedAssignment', " + keyStr + ");",
                                    getRefreshErrorDialogCO(ArrayUtils.getResource("alert.PasteGeneralIncompatability"),
                                                            new UndoerCompletionObserver(fUndoManager)));
        }

        private void runNonDefaultWorkspace() {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           new Object[]{"undo", iVariable, iKey.stringValue()},
                           0,
                           getRefreshErrorDialogCOForFeval(ArrayUtils.getResource("alert.PasteGeneralIncompatability"),
                                                           new UndoerCompletionObserver(fUndoManager)));
        }

        @Override
        public void run() {
            if (iVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }

        @Override
        public InvertableRunnable getInverse() {
            if (iVariable.isDefaultWorkspace()) {
                return new SetValuesAtDoer(iVariable, iLHS, iHashValue, iKey);
            }

            return new SetValuesAtDoer(iVariable, iValues, iSelections, iColSelections, iKey);
        }
    }

    private static int sNextHashValue = 0;
    private static Map<Integer, String> sAssignmentHash = new Hashtable<Integer, String>();

    private static int putStringIntoHashTable(String str) {
        // Keys come from one static counter shared by all instances, so pastes in different tables
        // never reuse a key while an entry is still pending.
        int result = sNextHashValue++;
        sAssignmentHash.put(result, str);
        return result;
    }

    /**
     * Returns and removes the assignment text stored under the given key.
     * Called by name from the MATLAB statements built in this class.
     */
    public static String getHashedAssignmentRHS(final int key) {
        // The entry is removed as soon as it is read, so each key yields its text once and a
        // second lookup returns null. MATLAB statements built in this class call this method by
        // class name, so renaming it or the class breaks pastes into the default workspace.
        final Integer idObj = Integer.valueOf(key);
        String result = sAssignmentHash.get(idObj);
        sAssignmentHash.remove(idObj);

        return result;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // When the variable becomes, or stops being, a char array (data type 4), the
        // table structure is changed here and the event is not passed on.

        // If e == null it was a programmatically generated event, and we want to ignore it.
        boolean callSuper = (e != null);
        // Entering char mode saves the current increment and buffer sizes, then grows by 1 with no
        // buffer and sizes the table exactly to the data. Leaving it restores the saved sizes and
        // resets the table to 16x16. In both cases a structure change is fired instead of passing
        // the event on, and this happens even when e is null.
        if (!fIsChar) {
            if (getMatlabDataType() == 4) {
                fIsChar = true;
                // These must be saved before the next two lines overwrite them. Otherwise leaving
                // char mode would restore 1 and 0.
                fOrigIncrement = fIncrementSize;
                fOrigBuffer = fBufferZoneSize;
                fIncrementSize = 1;
                fBufferZoneSize = 0;
                // Char arrays show exactly the size of the data
                fCurrentTableHeight = fModel.getRowCount();
                fCurrentTableWidth = fModel.getColumnCount();
                fireTableStructureChanged();
                callSuper = false;
            }
        } else {
            if (getMatlabDataType() != 4) {
                fIsChar = false;
                fIncrementSize = fOrigIncrement;
                fBufferZoneSize = fOrigBuffer;
                // 16x16 is the size the table returns to when the variable stops being a char
                // array.
                fCurrentTableHeight = 16;
                fCurrentTableWidth = 16;
                fireTableStructureChanged();
                callSuper = false;
            }
        }
        if (callSuper) {
            super.tableChanged(e);
        }
    }

    @Override
    protected String getIndexingOpenToken() {
        return "(";
    }

    @Override
    protected String getIndexingCloseToken() {
        return ")";
    }
}
