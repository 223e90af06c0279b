package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.widgets.spreadsheet.IColumnController;
import com.mathworks.widgets.spreadsheet.IDataClearer;
import com.mathworks.widgets.spreadsheet.IRegionController;
import com.mathworks.widgets.spreadsheet.IRowController;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;
import com.mathworks.widgets.spreadsheet.ResizingTableModelWrapper;

import javax.swing.table.TableModel;

/**
 * <b>Abstract</b> The abstract class from which all
 * matlab-compatible table models are derived.
 */
abstract class AbstractMatlabTableModel extends ResizingTableModelWrapper implements IDataClearer,
                                                                                     IRowController,
                                                                                     IColumnController,
                                                                                     IRegionController,
                                                                                     UpdatableData,
                                                                                     IUndoManagerProvider {
    /**
     * Null until setVariableName is called; every generated MATLAB expression embeds this name, so
     * commands built before then contain the text "null".
     */
    private String fVarName = null;
    protected Matlab       fMatlab;
    protected WorkspaceUndoManager fUndoManager = null;
    protected boolean      fIsChar = false;
    private static final String INSERT = "insertrowsorcolumns";
    private static final String REMOVE = "removerowsorcolumns";

    /**
     * Sentinel passed as a row or column index; indexToString renders it as "end". The value only
     * has to differ from every valid index, which are all 1 or more.
     */
    protected static final int END_INDEX = -17;
    /**
     * Sentinel rendered as "end+1", addressing one past the last row or column, for example when
     * appending.
     */
    protected static final int END_PLUS_1_INDEX = -100;

    /**
     * Basic constructor. Still must pass in the model
     * to wrap.
     *
     * @param model the model to wrap.
     * @param numCopies flag passed on to the wrapping superclass.
     */
    AbstractMatlabTableModel(final TableModel model, final boolean numCopies) {
        super(model, numCopies);
        fMatlab = new Matlab();

        // Save off a reference to the undo manager if the wrapped model
        // is an IWorkspaceUndoManagerProvider.
        if (fModel instanceof IWorkspaceUndoManagerProvider) {
            // Stays null when the wrapped model gives no undo manager; every use below checks for
            // null first.
            fUndoManager = ((IWorkspaceUndoManagerProvider) fModel).getWorkspaceUndoManager();
        }
    }

    /**
     * Return the name of the workspace variable that this model is tied to.
     *
     * @return the name of the variable that this model is tied to.
     */
    public String getVariableName() {
        return fVarName;
    }

    /**
     * Sets the name of the workspace variable this model is tied to.
     *
     * @param name the workspace variable this model is tied to.
     */
    protected void setVariableName(String name) {
        fVarName = name;
    }

    /**
     * Gets the display name for a particular column. This implementation is
     * very straight forward and just returns an index + 1 (arrays are not
     * zero indexed in the MATLAB world).
     *
     * This implementation is intended to be overridden as necessary for multi-dimensional
     * data types.
     *
     * @param column the column.
     * @return the column's name.
     */
    public String getColumnName(final int column) {
        // Converts the zero-based Swing column to MATLAB's one-based label, so column 0 shows as
        // "1".
        return Integer.toString((column + 1));
    }

    /**
     * Determines whether or not a range of values can be modified.
     *
     * This implementation is intended to be overridden as necessary for multi-dimensional
     * data types.
     *
     * @param startRow the row the range starts on.
     * @param startCol the column the range starts at.
     * @param width the number of columns the range occupies.
     * @param height the number of rows the range occupies.
     * @return whether or not the specified range can be modified.
     */
    public boolean areValuesSettable(final int startRow, final int startCol, final int width, final int height) {
        return true;
    }

    /**
     * Returns the complementary insert/delete command.
     * @param command the command we want to invert
     * @return the complementary command.
     */
    private static String invertInsertDeleteCommand(final String command) {
        // Any command other than INSERT maps to INSERT, so an unknown string inverts to INSERT
        // rather than failing.
        return (command.equals(INSERT)) ? REMOVE : INSERT;
    }

    /**
     * Utility method for generating an insert or delete command.
     *
     * @param command the invertable command to execute
     * @param row a comma-separated list of row args to pass into built-in function arrayviewfunc
     * (e.g. [1, 4] or ':')
     * @param col a comma-separated list of col args to pass into built-in function arrayviewfunc
     * (e.g. [1, 4] or ':')
     * @param direction 1 when working on columns ('left/right'), 0 when working on rows ('up/down')
     */
    private void executeDeleteInsertCommand(String command, String row, String col, int direction) {
        // A null argument comes from an empty index array in createArrayArgFromRowsCols, so an
        // empty selection quietly does nothing.
        if (row == null || col == null)
            return;

        InvertableRunnable innerCommand;

        // must store if it is a delete or an insert
        innerCommand = new DIDoer(command, row, col, direction, WorkspaceUndoManager.getNewKey(fUndoManager));

        // Send the command to get executed and finish.
        innerCommand.run();
    }

    /** Inner class to allow for Doers and Undoers. */
    private static abstract class DICommandRunnable implements InvertableRunnable {

        protected String lCommand;
        protected String lRowArg;
        protected String lColArg;
        protected int    lDirection;
        protected WorkspaceUndoManager.UndoKey lKey;

        /**
         * Used to wrap a runnable for undoing and redoing.
         */
        DICommandRunnable(String command, String row, String col, int direction,
                 WorkspaceUndoManager.UndoKey key) {
            lCommand   = command;
            lRowArg    = row;
            lColArg    = col;
            lDirection = direction;
            lKey       = key;
        }
    }

    /** Inner class to perform delete/insert. */
    private class DIDoer extends DICommandRunnable {

        // Rows are equivalent to "up/down"
        DIDoer(String command, String row, String col, int direction, WorkspaceUndoManager.UndoKey key) {
            super(command, row, col, direction, key);
        }

        public void run() {
            // The direction argument passed on to arrayviewfunc.
            String dirStr = getDirectionString(lDirection);

            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1,
                                               lCommand + ", "
                                             + lRowArg + ", "
                                             + lColArg + ", "
                                             + dirStr);
            }

            if (fUndoManager != null) {
                // Called before eval so that the edit posted when the command finishes is picked
                // up by the undo manager.
                fUndoManager.receiveNextUndoableEdit();
            }

            // Stores the old value, then: var = arrayviewfunc(<cmd>, var, rows, cols, direction, [])
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName()) +
                                   fVarName         + " = " +
                         "arrayviewfunc("   + '\''           +
                                   lCommand         + "', "      +
                                   fVarName         + ", "       +
                                   lRowArg          + ", "       +
                                   lColArg          + ", "       +
                                   dirStr           + ", "       +
                                                    "[]"         +
                         ");",
                         new DoerCompletionObserver(this, fUndoManager));
        }

        public InvertableRunnable getInverse() {
            // Inverting the command keeps the pair consistent if it is redone. The undoer itself
            // does not run the inverse command; it restores the saved copy.
            return new DIUndoer(invertInsertDeleteCommand(lCommand), lRowArg, lColArg, lDirection, lKey);
        }
    }

    /** Inner class to undo delete/insert. */
    private class DIUndoer extends DICommandRunnable {

      DIUndoer(String command, String row, String col, int direction, WorkspaceUndoManager.UndoKey key) {
          super(command, row, col, direction, key);
      }

      public void run() {

          if (fUndoManager != null) {
              fUndoManager.receiveNextUndoableEdit();
          }

          // Restore the stored value of the variable.
          fMatlab.eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(lKey, getVariableName()),
                        new UndoerCompletionObserver(fUndoManager));
      }

      public InvertableRunnable getInverse() {
          // Inverting again yields the original command, so redo repeats the first edit under the
          // same key.
          return new DIDoer(invertInsertDeleteCommand(lCommand), lRowArg, lColArg, lDirection, lKey);
      }
    }

    /**
     * Get a string representing a direction for indexing.
     * @param i the direction
     * @return a string indicating the indexing direction.
     */
    private static String getDirectionString(int i) {
        if (i == 1)
            return "'left/right'";
        else if (i == 0)
            return "'up/down'";
        else
            return "'none'";
    }

    /** Make up an argument that makes sense for rows/columns.
     * @param arbitraryLength An array of indices to convert to matlab (i.e. add 1 and convert to str).
     * @return a string representing a adjusted array of indices
     */
    private static String createArrayArgFromRowsCols(int[] arbitraryLength) {
        if (arbitraryLength == null)
            return "':'";
        if (arbitraryLength.length == 0)
            return null;

        int numIndices = arbitraryLength.length;
        StringBuffer arrayStr = new StringBuffer("[");
        for (int i = 0; i < numIndices; i++) {
            arrayStr = arrayStr.append(Integer.toString(arbitraryLength[i] + 1));

            if (i < numIndices - 1)
                arrayStr = arrayStr.append(", ");
        }
        return arrayStr.append(']').toString();
    }

    /**
     * This implementation is intended to be overridden as necessary for multi-dimensional
     * data types.
     *
     * @param rows the rows in the region.
     * @param cols the columns in the region.
     * @param direction the direction
     * @return whether or not the current region can be inserted.
     */
    public boolean isRegionInsertable(final int[] rows, final int[] cols, final int direction) {
        return true;
    }

    /**
     * This implementation is intended to be overridden as necessary for multi-dimensional
     * data types.
     *
     * @param rows the rows of the current region.
     * @param cols the columns of the current region.
     * @param direction the direction
     */
    public void insertRegion(final int[] rows, final int[] cols, final int direction) {
        executeDeleteInsertCommand(INSERT,
                                   createArrayArgFromRowsCols(rows),
                                   createArrayArgFromRowsCols(cols),
                                   direction);
    }

    /**
     * Returns whether or not the specified region can be deleted.
     *
     * This implementation is intended to be overridden as necessary for multi-dimensional
     * data types.
     *
     * @param rows the rows in the region.
     * @param cols the columns in the region.
     * @param direction the direction
     * @return whether or not the specified region can be deleted.
     */
    public boolean isRegionDeletable(final int[] rows, final int[] cols, final int direction) {
        return true;
    }

    /**
     * This implementation is intended to be overridden as necessary for multi-dimensional
     * data types.
     *
     * @param rows the rows of the current region.
     * @param cols the columns of the current region.
     * @param direction the direction
     */
    public void deleteRegion(final int[] rows, final int[] cols, final int direction) {
        executeDeleteInsertCommand(REMOVE,
                                   createArrayArgFromRowsCols(rows),
                                   createArrayArgFromRowsCols(cols),
                                   direction);
    }

    /**
     * Clears the contents of a particular region. Simply runs the region's
     * indixes in the thread queue to get rid of data using the empty value
     * constructor.
     *
     * @param rows the rows of the current region.
     * @param cols the columns of the current region.
     */
    public void clearRegion(final int[] rows, final int[] cols) {
        if (rows == null || cols == null)
            return;


        // Unlike insert and delete, a clear goes through the refresh/error-dialog observer so the
        // view updates and errors are shown.
        InvertableRunnable doer = new CRDoer(rows, cols, WorkspaceUndoManager.getNewKey(fUndoManager));
        doer.run();
    }

    /**
     * Returns the empty value constructor for the particular type.
     * @return the expression the workspace sets an index equal to when
     *         getting rid of data.
     */
    protected abstract String getEmptyValueConstructor();

    /** Inner class to delete contents of region. */
    private static abstract class CRCommandRunnable implements InvertableRunnable {
        protected WorkspaceUndoManager.UndoKey lKey;
        protected final int[] lRows;
        protected final int[] lCols;

        CRCommandRunnable(final int[] rows, final int[] cols,
                          WorkspaceUndoManager.UndoKey key) {

            // The arrays are kept by reference, not copied; a caller that changes them afterwards
            // changes what redo clears.
            lRows      = rows;
            lCols      = cols;

            lKey       = key;
        }
    }

    /** Inner class to clear the contents of a region. */
    private class CRDoer extends CRCommandRunnable {

        CRDoer(final int[] rows, final int[] cols, WorkspaceUndoManager.UndoKey key) {
            super(rows, cols, key);
        }

        public void run() {
            int minRow = Integer.MAX_VALUE;
            int minCol = Integer.MAX_VALUE;
            int maxRow = -1;
            int maxCol = -1;

            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            // Char data is replaced as a whole with the empty value, ignoring the selection,
            // because it is handled as a single string.
            if (fIsChar) {
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(getClass(), 2,
                                                   fVarName + ", "
                                                 + getEmptyValueConstructor());
                }
                fMatlab.eval(WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName()) +
                             fVarName +
                             " = " + getEmptyValueConstructor() + ';',
                             getRefreshErrorDialogCO(new DoerCompletionObserver(this, fUndoManager)));
                return;
            }

            // Checked after the undo manager was told to expect an edit; with nothing selected, no
            // eval runs.
            if (lRows.length <= 0 || lCols.length <= 0) {
                return;
            }

            // Only the bounding box is used, so a scattered selection such as rows {1, 5} clears
            // rows 2:6, including the unselected rows between them.
            for (int r = 0; r < lRows.length; r++) {
                if (lRows[r] < minRow) {
                    minRow = lRows[r];
                }
                if (lRows[r] > maxRow) {
                    maxRow = lRows[r];
                }
            }


            for (int c = 0; c < lCols.length; c++) {
                if (lCols[c] < minCol) {
                    minCol = lCols[c];
                }
                if (lCols[c] > maxCol) {
                    maxCol = lCols[c];
                }
            }



            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 2,
                                               fVarName + ','
                                             + minRow   + ", "
                                             + minCol   + ", "
                                             + getEmptyValueConstructor());
            }

            // Indices are shifted to one-based form; rows 0..2 and cols 1..1 become var(1:3, 2:2)
            // = <empty>.
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName()) +
                                   fVarName + '(' +
                                   (minRow + 1) + ':' + (maxRow + 1) + ", " +
                                   (minCol + 1) + ':' + (maxCol + 1) +
                         ") = " +
                          getEmptyValueConstructor() +
                         ';', getRefreshErrorDialogCO(new DoerCompletionObserver(this, fUndoManager)));
        }

        public InvertableRunnable getInverse() {
            return new CRUndoer(lRows, lCols, lKey);
        }
    }

    /** Inner class to undo, or restore the contents of a region. */
    private class CRUndoer extends CRCommandRunnable {

        CRUndoer(final int[] rows, final int[] cols, WorkspaceUndoManager.UndoKey key) {
            super(rows, cols, key);
        }

        public void run() {

            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            // Restore the stored value of the variable.
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(lKey, getVariableName()), new UndoerCompletionObserver(fUndoManager));
        }

        public InvertableRunnable getInverse() {
            return new CRDoer(lRows, lCols, lKey);
        }
    }

    /**
     * Checks the delete-row permissions for a set of rows.
     *
     * Subclasses should override this for any provided type.
     *
     * @param rows the set of rows to check for deletability.
     * @return whether or not the rows are deletable.
     */
    public boolean areRowsDeletable(final int rows[]) {
        return true;
    }

    /**
     * Deletes a set of rows.
     *
     * @param rows the set of rows to delete.
     */
    public void deleteRows(final int rows[]) {
        executeDeleteInsertCommand(REMOVE,
                                   createArrayArgFromRowsCols(rows),
                                   createArrayArgFromRowsCols(null),
                                   0);
    }

    /**
     * Checks the insert-row permissions for a set of rows.
     *
     * Subclasses should override this for any provided type.
     *
     * @param rows the set of rows to check for insertability.
     * @return whether or not rows are insertable.
     */
    public boolean areRowsInsertable(final int rows[]) {
        return true;
    }

    /**
     * Inserts a set of rows.
     *
     * @param rows the set of rows to insert.
     */
    public void insertRows(final int rows[]) {
        executeDeleteInsertCommand(INSERT,
                                   createArrayArgFromRowsCols(rows),
                                   createArrayArgFromRowsCols(null),
                                   0);
    }

    /**
     * Checks the delete-columns permissions for a set of columns.
     *
     * Subclasses should override this for any provided type.
     *
     * @param cols the set of columns to check for deletability.
     * @return whether or not columns are deletable.
     */
    public boolean areColumnsDeletable(final int cols[]) {
        return true;
    }

    /**
     * Deletes a set of columns.
     *
     * @param cols the set of columns to delete.
     */
    public void deleteColumns(final int cols[]) {
        executeDeleteInsertCommand(REMOVE,
                                   createArrayArgFromRowsCols(null),
                                   createArrayArgFromRowsCols(cols),
                                   1);
    }

    /**
     * Checks the insert-columns permissions for a set of columns.
     *
     * Subclasses should override this for any provided type.
     *
     * @param cols the set of columns to check for insertability.
     * @return whether or not columns are insertable.
     */
    public boolean areColumnsInsertable(final int cols[]) {
        return true;
    }

    /**
     * Inserts a set of columns.
     *
     * @param cols the set of columns to insert.
     */
    public void insertColumns(final int cols[]) {
        executeDeleteInsertCommand(INSERT,
                                   createArrayArgFromRowsCols(null),
                                   createArrayArgFromRowsCols(cols),
                                   1);
    }

    /** Basic method to refresh the data displayed in the table. */
    public void updateData() {
        if (fModel instanceof UpdatableData) {
            ((UpdatableData)fModel).updateData();
        }
    }

    /**
     * Get a completion observer that refreshes the view if the command
     * completed with a non-error status. 
     * Also, if error status, displays an error dialog.
     * 
     * @return The desired completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCO() {
        return ArrayDialog.getErrorDialogCompletionObserver(new RefreshCompletionObserver(null));
    }

    /**
     * Get a completion observer that refreshes the view if the command
     * completed with a non-error status and executes the specified completion 
     * observer if it is not null.  Also, if error status, displays an error dialog.
     * 
     * @param co The completion observer to execute.
     * @return The desired completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCO(final CompletionObserver co) {
        return ArrayDialog.getErrorDialogCompletionObserver(new RefreshCompletionObserver(co));
    }

    /**
     * Get a completion observer that refreshes the view if the command
     * completed with a non-error status. 
     * Also, if error status, displays an error dialog with the given message.
     * 
     * @param errorMessage The message to which to append error text in case of error.
     * @return The desired completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCO(final String errorMessage) {
        return getRefreshErrorDialogCO(errorMessage, null);
    }

    /**
     * Get a completion observer that refreshes the view if the command
     * completed with a non-error status and executes the specified completion 
     * observer if it is not null.  Also, if error status, displays an error dialog.
     * 
     * @param errorMessage The message to which to append error text in case of error.
     * @param co The completion observer to execute.
     * @return The desired completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCO(final String errorMessage, final CompletionObserver co) {
        return ArrayDialog.getErrorDialogCompletionObserver(new RefreshCompletionObserver(co), errorMessage);
    }
    
    /**
     * CompletionObserver wrapper that causes updateData to be called before calling the 
     * wrapped completion observer.
     * 
     */
    private class RefreshCompletionObserver implements CompletionObserver {
        private CompletionObserver lCO;
        
        /**
         * Creates a (possibly null) RefreshCompletionObserver wrapper.
         * 
         * @param co The completion observer to execute.
         */
        RefreshCompletionObserver(final CompletionObserver co) {
            lCO = co;
        }
        
        /**
         * Refresh view if command did not Error.  If lCO is non-null, execute it.
         */
        public void completed(final int status, final Object result) {

            // Refreshes only when the execution status is zero. The wrapped observer always
            // runs, whatever the status.
            if (Matlab.getExecutionStatus(status) == 0) {
                updateData();
            }

            if (lCO != null) {
                lCO.completed(status, result);
            }
        }
    }

  /**
   * Gets the undo manager for this matlab-compatible table model. This can be used to listen to
   * the changes that happen in this model.
   *
   * @return the undo manager for this model.
   */
    public MUndoManager getUndoManager() {
        return fUndoManager;
    }

  /**
   * Cleanup everything in the instance that needs to be cleaned up.
   */
    public void cleanup() {
        // Only ValueTableModel instances receive cleanup here; other wrapped models are left to
        // the superclass.
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel)fModel).cleanup();
        }
        super.cleanup();
    }

    /**
     * Builds "name<open>row, col<close>". Indices must already be one-based or one of the END
     * sentinels.
     */
    protected StringBuilder constructIndexingExpression(final int row, final int col, final String openToken, final String closeToken) {
        String rowStr = indexToString(row);
        String colStr = indexToString(col);
        return new StringBuilder(this.getVariableName()).
                append(openToken).
                append(rowStr).
                append(", ").
                append(colStr).
                append(closeToken);
    }

    protected StringBuilder constructIndexingExpression(final int row, final int col) {
        return constructIndexingExpression(row, col, this.getIndexingOpenToken(), this.getIndexingCloseToken());
    }

    /**
     * Builds a range such as var(2:end, 1:3). Any index below 1 that is not a sentinel throws.
     */
    protected StringBuilder constructIndexingExpression(final int startRow, final int endRow, final int startCol, final int endCol, final String openToken, final String closeToken) {
        String rowStartStr = indexToString(startRow);
        String rowEndStr = indexToString(endRow);
        String colStartStr = indexToString(startCol);
        String colEndStr = indexToString(endCol);
        return new StringBuilder(this.getVariableName()).
                append(openToken).
                append(rowStartStr).
                append(':').
                append(rowEndStr).
                append(", ").
                append(colStartStr).
                append(':').
                append(colEndStr).
                append(closeToken);
    }

    protected StringBuilder constructIndexingExpression(final int startRow, final int endRow, final int startCol, final int endCol) {
        return constructIndexingExpression(startRow,endRow,startCol,endCol, this.getIndexingOpenToken(), this.getIndexingCloseToken());
    }

    /**
     * Maps sentinels to their keyword and otherwise requires a one-based index; 0 and other
     * negatives throw IllegalArgumentException.
     */
    private static String indexToString(int index) {
        String indexStr;
        if (index == END_INDEX) {
            indexStr = "end";
        } else if (index == END_PLUS_1_INDEX) {
            indexStr = "end+1";
        } else if (index < 1) {
            throw new IllegalArgumentException("Indices for MATLAB expressions must be positive integers.");
        } else {
            indexStr = Integer.toString(index);
        }
        return indexStr;
    }

    abstract String getIndexingOpenToken();

    abstract String getIndexingCloseToken();
}
