package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.widgets.spreadsheet.IColumnController;
import com.mathworks.widgets.spreadsheet.IDataClearer;
import com.mathworks.widgets.spreadsheet.IRegionController;
import com.mathworks.widgets.spreadsheet.IRowController;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;
import com.mathworks.widgets.spreadsheet.ResizingTableModelWrapper;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * Abstract class that implements support for MATLAB Operations. This class supports insert, delete, clear, sort, and
 * auto-refresh.
 */
abstract class AbstractMatlabTableModel extends ResizingTableModelWrapper implements IDataClearer,
    IRowController, IColumnController, IRegionController, UpdatableData, IUndoManagerProvider, ITableController
{
    protected WorkspaceUndoManager fUndoManager = null;
    protected boolean fIsChar = false;

    // Matlab row/colController references used by deleteRow, insertRow, deleteColumn, and insertColumn
    private static final String INSERT = "insertrowsorcolumns";
    private static final String REMOVE = "removerowsorcolumns";
    private static final String TRANSPOSE = "transpose";
    private static final String SORTROWS = "sortrows";
    
    /** MATLAB indexing constant for 'end' command. */ 
    protected static final int END_INDEX = -17;
    
    /** MATLAB indexing constant to support 'end + 1' command for appending arrays. */
    protected static final int END_PLUS_1_INDEX = -100;
    
    private WorkspaceVariable fVariable;

    /**
     * Base class constructor.
     *
     * @param aModel    TableModel that extends this class.
     * @param aVar      Reference to this variable's information in the workspace browser.
     * @param aResizeme If true, table model may resize in response to data events.
     */
    AbstractMatlabTableModel(TableModel aModel, WorkspaceVariable aVar,
                             boolean aResizeme)
    {
        super(aModel, aResizeme);
        fVariable = aVar;
        
        // The undo manager comes from the wrapped model only; if the model does not provide one it
        // stays null, and every use of it below is null-guarded.
        if (fModel instanceof IWorkspaceUndoManagerProvider) {
            fUndoManager = ((IWorkspaceUndoManagerProvider)fModel).getWorkspaceUndoManager();
        }
    }
    
    /**
     * Returns the variable in the workspace for which this managing model is important.
     * 
     * @return The variable in the workspace for which this managing model is important.
     */
    public WorkspaceVariable getVariable()
    {
        return fVariable;
    }
    
    public String getVariableName()
    {
        return fVariable.getVariableName();
    }
    
    /**
     * Sets the name of the variable that this model wraps. This method might be called if the
     * variable's name gets changed in the base workspace.
     * 
     * @param aName The new name with which the table model should be associated.
     */
    protected void setVariableName(final String aName)
    {
        fVariable.setVariableName(aName);
    }
    
    protected MatlabMCR getUserActionMCR()
    {
        return WorkspaceMCRProvider.getMCRForUserActions();
    }

    /**
     * Column headers are shown 1-based to match MATLAB, so column 0 is labelled "1".
     */
    public String getColumnName(int aCol)
    {
        return Integer.toString(aCol + 1);
    }

    /**
     * Returns the inverse command for insert and delete methods below.
     * 
     * @param aCmd The current insert or delete command.
     * @return The delete command that reverses <code>aCmd</code>
     */
    private static String invertInsertDeleteCommand(final String aCmd)
    {
        // Anything other than INSERT maps to INSERT, so only the two insert and remove commands
        // invert correctly.
        return aCmd.equals(INSERT) ? REMOVE : INSERT;
    }
    
    /**
     * Attempts to execute the given command "removerowsorcolumns" or "insertrowsorcolumns".
     *
     * @param aCmd The command - must be either delete or insert.
     * @param aRows The rows to be acted on in MATLAB string format - null if no rows action
     * @param aCols The column to be acted on in MATLAB string format - null if no columns action
     * @param aDirection The direction from which rows/columns will be shifted.
     */
    private void executeDeleteInsertCommand(final String aCmd,
                                            final String aRows,
                                            final String aCols,
                                            final int aDirection)
    {
        // A null argument here comes from an empty index array in createArrayArgFromRowsCols, so
        // an empty selection makes the whole insert or delete a no-op with no undo key taken.
        if (aRows == null || aCols == null) {
            return;
        }
        
        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        final InvertableRunnable doer = new DeleteInsertDoer(aCmd, 
                                                             aRows, 
                                                             aCols, 
                                                             aDirection, 
                                                             key);
        doer.run();
    }
    
    private abstract static class DeleteInsertRunnable
            implements InvertableRunnable
    {
        protected String iCommand;
        protected String iRowArg;
        protected String iColArg;
        protected int iDirection;
        protected WorkspaceUndoManager.UndoKey iKey;
        
        DeleteInsertRunnable(final String aCmd,
                             final String aRows,
                             final String aCols,
                             final int aDirection,
                             final WorkspaceUndoManager.UndoKey aKey)
        {
            super();
            iCommand = aCmd;
            iRowArg = aRows;
            iColArg = aCols;
            iDirection = aDirection;
            iKey = aKey;
        }
    }
    
    private class DeleteInsertDoer
            extends DeleteInsertRunnable
    {
        DeleteInsertDoer(final String aCmd,
                         final String aRows,
                         final String aCols,
                         final int aDirection,
                         final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aCmd, aRows, aCols, aDirection, aKey);
        }

        private void runDefaultWorkspace(final String aDirStr)
        {
            final StringBuilder cmd = new StringBuilder();
            // The storage string is prepended so the variable's current value is saved under the
            // undo key in the same eval, before the assignment overwrites it; the undoer depends
            // on that saved value.
            cmd.append(WorkspaceUndoManager.UndoKey.getStorageString(iKey,
                                                                     getVariableName()));
            cmd.append(getVariableName())
                .append(" = arrayviewfunc(")
                .append('\'')
                .append(iCommand)
                .append("', ")
                .append(getVariableName())
                .append(", ")
                .append(iRowArg)
                .append(", ")
                .append(iColArg)
                .append(", ")
                .append(aDirStr)
                .append(", []);");
            getUserActionMCR()
                    .eval(cmd.toString(), new DoerCompletionObserver(this, fUndoManager));
        }

        /*
         * THIS METHOD IS FOR NON-DEFAULT WORKSPACE.
         */
        private void runNonDefaultWorkspace(final String aDirStr)
        {
            final Object[] args = new Object[]{"deleteInsert",
                                               fVariable,
                                               iKey.stringValue(),
                                               iRowArg,
                                               iColArg,
                                               iCommand,
                                               aDirStr};
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           new DoerCompletionObserver(this, fUndoManager));
        }
        
        public void run()
        {
            /*
             * Occasionally we need to call a MATLAB command with 1 or 0, and occasionally a string.
             * However, we always need this as a string to call arrayviewfunc.
             */
            final String directionString = getDirectionString(iDirection);
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1,
                               iCommand + ", " + iRowArg + ", " + iColArg + ", " + 
                               directionString);
            }
            if (fUndoManager != null) {
                // Called before the MATLAB call is issued, so the undo manager expects the edit
                // this runnable will produce; every doer and undoer keeps this order.
                fUndoManager.receiveNextUndoableEdit();
            }
            // Default-workspace variables are changed by evaluating a built command string; other
            // workspaces go through feval with the variable object, because the name alone cannot
            // reach them.
            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace(directionString);
            } else {
                runNonDefaultWorkspace(directionString);
            }
        }

        public InvertableRunnable getInverse()
        {
            // The undoer reuses the same key so it can restore the value stored under that key by
            // the doer; the inverted command only matters when this undoer's own inverse is built.
            return new DeleteInsertUndoer(invertInsertDeleteCommand(iCommand), 
                                          iRowArg, 
                                          iColArg, 
                                          iDirection, 
                                          iKey);
        }
    }
    
    private class DeleteInsertUndoer
            extends DeleteInsertRunnable
    {
        DeleteInsertUndoer(final String aCmd,
                           final String aRows,
                           final String aCols,
                           final int aDiretion,
                           final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aCmd, aRows, aCols, aDiretion, aKey);
        }

        private void runDefaultWorkspace()
        {
            getUserActionMCR()
                    .eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(iKey,
                                                                                      getVariableName()),
                          new UndoerCompletionObserver(fUndoManager));
        }

        /*
         * THIS METHOD IS FOR NON-DEFAULT WORKSPACE.
         */
        private void runNonDefaultWorkspace()
        {
            final Object[] args = new Object[]{"undo",
                                               fVariable,
                                               iKey.stringValue()};
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           new UndoerCompletionObserver(fUndoManager));
        }

        public void run()
        {
            // Undo and redo also go through the undo manager, so it must be told to expect the
            // edit before the asynchronous call is issued.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            
            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }
        
        public InvertableRunnable getInverse()
        {
            // Inverting twice gives back the original command, so redo repeats the first action
            // with the same key and arguments.
            return new DeleteInsertDoer(invertInsertDeleteCommand(iCommand), 
                                        iRowArg, 
                                        iColArg, 
                                        iDirection, 
                                        iKey);
        }
    }

    private void executeTransposeCommand()
    {
        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        final InvertableRunnable doer = new TransposeDoer(key);
        doer.run();
    }
    
    private abstract static class TransposeRunnable
            implements InvertableRunnable
    {
        protected WorkspaceUndoManager.UndoKey iKey;
        
        TransposeRunnable(final WorkspaceUndoManager.UndoKey aKey)
        {
            super();
            iKey = aKey;
        }
    }
    
    private class TransposeDoer
            extends TransposeRunnable
    {
        TransposeDoer(final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aKey);
        }

        private void runDefaultWorkspace()
        {
            final StringBuilder cmd = new StringBuilder();
            cmd.append(WorkspaceUndoManager.UndoKey.getStorageString(iKey,
                                                                     getVariableName()));
            cmd.append(getVariableName())
                .append(" = arrayviewfunc(")
                .append('\'')
                .append(TRANSPOSE)
                .append("', ")
                .append(getVariableName())
                .append(");");
            getUserActionMCR()
                    .eval(cmd.toString(), new DoerCompletionObserver(this, fUndoManager));
        }

        private void runNonDefaultWorkspace()
        {
            final Object[] args = new Object[]{"doTranspose",
                                               fVariable,
                                               iKey.stringValue()};
            // Unlike the default-workspace path, this feval result is also wrapped to refresh the
            // view and report errors in a dialog.
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           getRefreshErrorDialogCOForFeval(new DoerCompletionObserver(this, fUndoManager)));
        }

        public void run()
        {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1, TRANSPOSE);
            }
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            
            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }
        
        public InvertableRunnable getInverse()
        {
            return new TransposeUndoer(iKey);
        }
    }
    
    private class TransposeUndoer
            extends TransposeRunnable
    {
        TransposeUndoer(final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aKey);
        }

        private void runDefaultWorkspace()
        {
            getUserActionMCR()
                    .eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(iKey,
                                                                                      getVariableName()),
                          new UndoerCompletionObserver(fUndoManager));
        }

        private void runNonDefaultWorkspace()
        {
            final Object[] args = new Object[]{"undo",
                                               fVariable,
                                               iKey.stringValue()};
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           new UndoerCompletionObserver(fUndoManager));
        }

        public void run()
        {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            
            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }
        
        public InvertableRunnable getInverse()
        {
            return new TransposeDoer(iKey);
        }
    }
    
    private void executeSortRowsCommand(final String aSortCol) 
    {
        if (aSortCol == null) {
            return;
        }
        
        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        final InvertableRunnable doer = new SortRowsDoer(aSortCol,
                                                         key);
        doer.run();
    }
    
    private abstract static class SortRowsRunnable
            implements InvertableRunnable
    {
        protected String iColArg;
        protected WorkspaceUndoManager.UndoKey iKey;
        
        SortRowsRunnable(final String aColArg,
                         final WorkspaceUndoManager.UndoKey aKey)
        {
            super();
            iColArg = aColArg;
            iKey = aKey;
        }
    }
    
    private class SortRowsDoer
            extends SortRowsRunnable
    {
        SortRowsDoer(final String aColArg,
                     final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aColArg, aKey);
        }

        private void runDefaultWorkspace()
        {
            final StringBuilder cmd = new StringBuilder();
            cmd.append(WorkspaceUndoManager.UndoKey.getStorageString(iKey, getVariableName()));
            cmd.append(getVariableName())
                .append(" = arrayviewfunc(")
                .append('\'')
                .append(SORTROWS)
                .append("', ")
                .append(getVariableName())
                .append(", ")
                .append(iColArg)
                .append(");");

            // A sort failure carries its own status message through the doer's observer.
            getUserActionMCR()
                    .eval(cmd.toString(),
                          new DoerCompletionObserver(this,
                                                     fUndoManager,
                                                     ArrayUtils.getResource("status.SortError")));
        }

        private void runNonDefaultWorkspace()
        {
            final Object[] args = new Object[]{"sortRows",
                                               fVariable,
                                               iKey.stringValue(),
                                               iColArg};
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           new DoerCompletionObserver(this,
                                                                       fUndoManager,
                                                                       ArrayUtils.getResource("status.SortError")));
        }
        
        public void run()
        {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1, SORTROWS + ", " + iColArg);
            }
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            
            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            } 
        }

        public InvertableRunnable getInverse()
        {
            return new SortRowsUndoer(iColArg, iKey);
        }
    }

    private class SortRowsUndoer
            extends SortRowsRunnable
    {
        SortRowsUndoer(final String aColArg,
                       final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aColArg, aKey);
        }

        private void runDefaultWorkspace()
        {
            getUserActionMCR()
                    .eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(iKey, getVariableName()),
                          new UndoerCompletionObserver(fUndoManager));
        }

        private void runNonDefaultWorkspace()
        {
           final Object[] args = new Object[]{"undo",
                                              fVariable,
                                              iKey.stringValue()};
            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           new UndoerCompletionObserver(fUndoManager));
        }

        public void run()
        {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            
            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }
        }
        
        public InvertableRunnable getInverse()
        {
            return new SortRowsDoer(iColArg, iKey);
        }
    }
    
    /**
     * Converts the delete/insert direction into the corresponding MATLAB string.
     *
     * @param aDirection The direction: 1 for left/right, 0 for up/down.
     * @return A direction string that can be passed to arrayviewfunc.
     */
    private static String getDirectionString(final int aDirection)
    {
        // The returned strings include their own single quotes, so they can be spliced into a
        // command as MATLAB char literals.
        if (aDirection == 1) {
            return "'left/right'";
        } 
        if (aDirection == 0) {
            return "'up/down'";
        } 
        return "'none'";
    }

    /**
     * Creates a command to pass to insertRows or deleteRows of the form:
     * [1, 5, 6, 2] or (colon), where the list maps to indices into MATLAB.
     *
     * @param aList An array of indices to be processed - null means use (colon)
     * @return The MATLAB array, open square brackets and then the row/col indices
     *         as separated by commas plus 1, and then the close.
     */
    private static String createArrayArgFromRowsCols(final int[] aList)
    {
        String arg = null;
        
        // A null list means "every row" or "every column" and becomes the quoted colon ':'; an
        // empty list yields null, which makes executeDeleteInsertCommand return without doing
        // anything. Keep these two cases distinct.
        if (aList == null) {
            arg = "':'";
        } else if (aList.length == 0){
            arg = null;
        } else {
            final int listLength = aList.length;
            StringBuffer buf = new StringBuffer("[");
            for (int i = 0; i < listLength; i++) {
                // Table indices are 0-based while MATLAB indices are 1-based, so each entry is
                // shifted by one, e.g. {0, 4, 5} becomes "[1, 5, 6]".
                buf = buf.append(Integer.toString(aList[i] + 1));
                if (i < listLength - 1) {
                    buf = buf.append(", ");
                }
            }
            buf = buf.append(']');
            arg = buf.toString();
        }
        
        return arg;
    }

    @Override
    public boolean isRegionInsertable(final int[] aRows,
                                      final int[] aCols,
                                      final int aDirection)
    {
        return true;
    }

    @Override
    public void insertRegion(final int[] aRows,
                             final int[] aCols,
                             final int aDirection)
    {
        final String rowString = createArrayArgFromRowsCols(aRows);
        final String colString = createArrayArgFromRowsCols(aCols);
        executeDeleteInsertCommand(INSERT,
                                   rowString,
                                   colString,
                                   aDirection);
    }

    @Override
    public boolean isRegionDeletable(final int[] aRows,
                                     final int[] aCols,
                                     final int aDirection)
    {
        return true;
    }

    @Override
    public void deleteRegion(final int[] aRows,
                             final int[] aCols,
                             final int aDirection)
    {
        final String rowString = createArrayArgFromRowsCols(aRows);
        final String colString = createArrayArgFromRowsCols(aCols);
        executeDeleteInsertCommand(REMOVE,
                                   rowString,
                                   colString,
                                   aDirection);
    }
    
    public void clearRegion(final int[] aRows,
                            final int[] aCols)
    {
        if (aRows == null || aCols == null) {
            // A null row or column array clears nothing and takes no undo key.
            return;
        }
        
        final WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        final InvertableRunnable doer = new ClearRegionDoer(aRows, aCols, key);
        doer.run();
    }
    
    protected abstract String getEmptyValueConstructor();
    
    private abstract static class ClearRegionRunnable
            implements InvertableRunnable
    {
        protected WorkspaceUndoManager.UndoKey iKey;
        protected final int[] iRows;
        protected final int[] iCols;
        
        ClearRegionRunnable(final int[] aRows,
                            final int[] aCols,
                            final WorkspaceUndoManager.UndoKey aKey)
        {
            super();
            // The arrays are cloned so later changes by the caller cannot alter what a doer or
            // undoer acts on; cloning also throws on null, which clearRegion rules out beforehand.
            iRows = aRows.clone();
            iCols = aCols.clone();
            iKey = aKey;
        }
    }
    
    private class ClearRegionDoer
            extends ClearRegionRunnable
    {
        ClearRegionDoer(final int[] aRows,
                        final int[] aCols,
                        final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aRows, aCols, aKey);
        }

        private void runDefaultworkspaceChar()
        {
            getUserActionMCR()
                    .eval(WorkspaceUndoManager.UndoKey.getStorageString(iKey, getVariableName()) + getVariableName() + " = " + 
                          getEmptyValueConstructor() + ';',
                          getRefreshErrorDialogCO(null,
                                                  new DoerCompletionObserver(this, fUndoManager)));
        }

        private void runNonDefaultWorkspaceChar()
        {
            final Object[] args = new Object[]{"clearRegion",
                                               fVariable,
                                               iKey.stringValue()};

            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           getRefreshErrorDialogCOForFeval(new DoerCompletionObserver(this, fUndoManager)));
        }
        
        /**
         * Assigns the empty value to the selected rows and columns, both expressed as
         * interval selection strings, in a single MATLAB command.
         */
        private void runDefaultWorkspace()
        {            
            // The index arrays are turned into interval strings so that one indexed assignment
            // clears the whole region, e.g. rows {0,1,2} become a single range instead of three
            // separate assignments.
            final String selectedRows =
                    SpreadsheetUtils.getSelectionString(SpreadsheetUtils.getSelectionIntervals(iRows), -1);
            final String selectedColumns =
                    SpreadsheetUtils.getSelectionString(SpreadsheetUtils.getSelectionIntervals(iCols), -1);
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 2, getVariableName() + ',' + selectedRows + ", " + selectedColumns + ", " +
                               getEmptyValueConstructor());
            }
            
            getUserActionMCR()
                    .eval(WorkspaceUndoManager.UndoKey.getStorageString(iKey, getVariableName()) + getVariableName() +
                          '(' + selectedRows + ", " + selectedColumns + ") = " +
                          getEmptyValueConstructor() + ';',
                          getRefreshErrorDialogCO(null,
                                                  new DoerCompletionObserver(this, fUndoManager)));
        }
        
        private void runNonDefaultWorkspace()
        {
            // Only the first row and column are logged, and unlike the other paths this call does
            // not check isLogging. It also fails on an empty array, but run() only reaches this
            // path when both arrays are non-empty.
            ArrayUtils.log(getClass(), 2, fVariable.getVariableName() + ',' + iRows[0] + ", " + iCols[0] + ", " +
                           getEmptyValueConstructor());

            //Convert back to 1-based
            final int[] rowsOneBased = iRows.clone();
            for (int i = 0; i < rowsOneBased.length; i++) {
                rowsOneBased[i] += 1;
            }
            final int[] colsOneBased = iCols.clone();
            for (int i = 0; i < colsOneBased.length; i++) {
                colsOneBased[i] += 1;
            }
            
            final Object[] args = new Object[]{"clearRegion",
                                               fVariable,
                                               iKey.stringValue(),
                                               rowsOneBased,
                                               colsOneBased};

            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           getRefreshErrorDialogCOForFeval(new DoerCompletionObserver(this, fUndoManager)));
        }

        public void run()
        {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            //Char arrays are the exception - they allow assignment of '' over a region, as well as 
            //indivual element.
            if (fIsChar) {
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(getClass(), 2,
                              getVariableName() + ", " +
                              getEmptyValueConstructor());
                }

                if (fVariable.isDefaultWorkspace()) {
                    runDefaultworkspaceChar();
                } else {
                    runNonDefaultWorkspaceChar();
                }
            } else if(iRows.length > 0 && iCols.length > 0)
            {
                if (fVariable.isDefaultWorkspace()) {
                    runDefaultWorkspace();
                } else {
                    runNonDefaultWorkspace();
                }
            }
        }
        
        public InvertableRunnable getInverse()
        {
            return new ClearRegionUndoer(iRows, iCols, iKey);
        }
    }
    
    private class ClearRegionUndoer
            extends ClearRegionRunnable
    {
        ClearRegionUndoer(final int[] aRows,
                          final int[] aCols,
                          final WorkspaceUndoManager.UndoKey aKey)
        {
            super(aRows, aCols, aKey);
        }

        private void runDefaultWorkspace()
        {
            getUserActionMCR()
                    .eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(iKey, getVariableName()),
                          new UndoerCompletionObserver(fUndoManager));
        }

        private void runNonDefaultWorkspace()
        {
            final Object[] args = new Object[]{"undo",
                                               fVariable,
                                               iKey.stringValue()};

            getUserActionMCR()
                    .feval("arrayviewfunc",
                           args,
                           0,
                           new UndoerCompletionObserver(fUndoManager));
        }

        public void run()
        {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }

            if (fVariable.isDefaultWorkspace()) {
                runDefaultWorkspace();
            } else {
                runNonDefaultWorkspace();
            }

        }
        
        public InvertableRunnable getInverse()
        {
            return new ClearRegionDoer(iRows, iCols, iKey);
        }
    }

    /**
     * By default, all rows can be deleted - override this method to exclude rows
     * from the deleted set.
     *
     * @param aRows An array of row indices in numerical order.
     * @return Whether the given rows can be deleted.
     */
    public boolean areRowsDeletable(final int[] aRows)
    {
        return true;
    }

    public void deleteRows(final int[] aRows)
    {
        String rowString = null;
        rowString = createArrayArgFromRowsCols(aRows);
        executeDeleteInsertCommand(REMOVE, rowString, createArrayArgFromRowsCols(null), 0);
    }

    public boolean areRowsInsertable(final int[] aRows)
    {
        return true;
    }

    public void insertRows(final int[] aRows)
    {
        final String rowString = createArrayArgFromRowsCols(aRows);
        executeDeleteInsertCommand(INSERT, rowString, createArrayArgFromRowsCols(null), 0);
    }

    public boolean areColumnsDeletable(final int[] aCols)
    {
        return true;
    }

    public void deleteColumns(final int[] aCols)
    {
        String colString = null;
        colString = createArrayArgFromRowsCols(aCols);
        executeDeleteInsertCommand(REMOVE, createArrayArgFromRowsCols(null), colString, 1);
    }

    public boolean areColumnsInsertable(final int[] aCols)
    {
        return true;
    }

    public void insertColumns(final int[] aCols)
    {
        final String colString = createArrayArgFromRowsCols(aCols);
        executeDeleteInsertCommand(INSERT, createArrayArgFromRowsCols(null), colString, 1);
    }

    public void updateData()
    {
        if (fModel instanceof UpdatableData) {
            ((UpdatableData)fModel).updateData();
        }
    }
    
    /**
     * Check if a variable if transposable.
     * 
     * @return always true.
     */
    public boolean isVariableTransposable()
    {
        return true;
    }

    /**
     * Transpose the contents of the table.
     */

    public void transpose()
    {
        executeTransposeCommand();
    }
    
    public boolean isRowSortable()
    {
        return true;
    }
    
    public void sortRows(final int[] aRows)
    {
        sortRows(aRows, null);
    }

    public void sortRows(final int[] aRows, final SortDirection direction)
    {
        final String sortCol = createSortRowsParamString(aRows, direction);
        if (sortCol == null) {
            return;
        }

        executeSortRowsCommand(sortCol);
    }

    /**
     * Create the argument for sortrows from the given column input and sort direction.
     * 
     * @param sortCol columns indices to sort.
     * @param direction direction to force on all columns, or null to keep the given signs.
     * 
     * @return An array argument for sortrows.
     */
    public static String createSortRowsParamString(int[] sortCol, SortDirection direction) {
        // cases where we should do nothing
        if (null == sortCol)
            return null;
        // Null or empty input yields null, and sortRows then returns without running anything.
        if (sortCol.length <= 0)
            return null;

        // convert the column indices in sortCol if necessary
        int[] sortArgs = sortCol.clone();
        if (null != direction)
            sortArgs = forceSortDirection(sortArgs, direction);

        StringBuilder sortColArg = new StringBuilder();
        sortColArg.append("[");
        for (int i = 0; i < sortArgs.length; i++) {
            if (i > 0) {
                sortColArg.append(",");
            }
            // Unlike row and column arguments, the sort indices are written unshifted and keep
            // their signs, because a negative value asks sortrows for descending order on that
            // column.
            sortColArg.append(sortArgs[i]);
        }
        sortColArg.append("]");

        return sortColArg.toString();
    }

    /**
     * Force all the elements of the input array to have the same sort direction.
     * 
     * @param input the column indices.
     * @param direction the direction to force.
     * @return an array of the same size as input, with all elements ascending or descending.
     */
    public static int[] forceSortDirection(int[] input, SortDirection direction) {
        // case: null input
        if (null == input)
            return null;
        // case: direction is unspecified
        if (null == direction)
            return input;

        // the algorithm is to make everything ascending, then flip the signs if necessary
        int[] output = new int[input.length];

        // Takes the absolute value and then negates for descending, so any mixed signs are
        // normalized, e.g. {2,-3} becomes {2,3} ascending or {-2,-3} descending.
        if (direction == ITableController.SortDirection.ASCENDING) {
            for (int i = 0; i < output.length; i++) {
                output[i] = Math.abs(input[i]);
            }
        } else {
            // descending
            for (int i = 0; i < output.length; i++) {
                // A zero entry stays zero in both directions, because negation cannot mark it
                // descending.
                output[i] = -1 * Math.abs(input[i]);
            }
        }

        return output;
    }
    
    /**
     * Convenience method for creating the error dialog CO to refresh data.
     * 
     * @param aCO The completion observer to notify after refreshing.
     * @return The wrapping completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCOForFeval(final CompletionObserver aCO)
    {
        return ArrayDialog.getErrorDialogCompletionObserver(new RefreshCompletionObserver(aCO),
                                                            true);
    }
    
    /**
     * Convenience method for creating the error dialog CO to refresh data.
     * 
     * @param aDialogTitle Used to set the error dialog title.
     * @param aCO The completion observer to notify after refreshing.
     * @return The wrapping completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCOForFeval(final String aDialogTitle,
                                                                 final CompletionObserver aCO)
    {
        return ArrayDialog.getErrorDialogCompletionObserver(aDialogTitle,
                                                            new RefreshCompletionObserver(aCO),
                                                            true);
    }
    
    /**
     * Convenience method for creating the error dialog CO to refresh data.
     * 
     * @param aDialogTitle Used to set the error dialog title.
     * @param aCO The completion observer to notify after refreshing.
     * @return The wrapping completion observer.
     */
    protected CompletionObserver getRefreshErrorDialogCO(final String aDialogTitle,
                                                         final CompletionObserver aCO)
    {
        return ArrayDialog.getErrorDialogCompletionObserver(new RefreshCompletionObserver(aCO),
                                                            aDialogTitle);
    }
    
    private class RefreshCompletionObserver
       implements CompletionObserver
    {
        private CompletionObserver iCO;

        RefreshCompletionObserver(final CompletionObserver aCO)
        {
            super();
            iCO = aCO;
        }

        public void completed(int aStat, Object aRetVal)
        {
            // Refreshes the view only when the execution status is zero, then always forwards
            // to the wrapped observer if one was given; a null wrapped observer is allowed.
            if (Matlab.getExecutionStatus(aStat) == 0) {
                updateData();
            }
            
            if(iCO != null)
            {
                iCO.completed(aStat, aRetVal);
            }
        }
    }

    public MUndoManager getUndoManager()
    {
        return fUndoManager;
    }

    public void cleanup()
    {
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel)fModel).cleanup();
        }
        super.cleanup();
    }
    
    /**
     * Constructs an expression to index a two dimensional array using the index types and
     * index using the given tokens.  This method supports assignments and gets for elements.
     *
     * @param row The first dimension index.
     * @param col The second dimension index.
     * @param open - The open brace.
     * @param close - The close brace.
     *
     * @return An expression to index the two dimensional
     *         array using the types and open/close braces provided
     */
    protected StringBuilder constructIndexingExpression(final int row,
                                                        final int col,
                                                        final String open,
                                                        final String close)
    {
        String rowString = indexToString(row);

        String colString = indexToString(col);

        // The result has the form name(row, col) when the tokens are parentheses, for example
        // name(3, end).
        return new StringBuilder(getVariableName()).append(open).append(rowString).append(", ").
                append(colString).append(close);
    }

    /**
     * Constructs an expression to index a two dimensional array using the index types and index
     * using the model's indexing tokens.  This method supports assignments and gets for elements.
     *
     * @param row The first dimension index.
     * @param col The second dimension index.
     *
     * @return An expression to index the two dimensional array using the types provided.
     */
    protected StringBuilder constructIndexingExpression(final int row,
                                                        final int col)
    {
        return constructIndexingExpression(row, col,
                                           getIndexingOpenToken(),
                                           getIndexingCloseToken());
    }
    
    /**
     * Constructs an expression to index a range of two dimensional arrays using the index types and
     * index using the given tokens.  This method supports assignments and gets for elements.
     *
     * @param firstStart The first dimension starting index.
     * @param firstEnd The first dimension ending index.
     * @param secondStart The second dimension starting index.
     * @param secondEnd The second dimension ending index.
     * @param open - The open brace.
     * @param close - The close brace.
     *
     * @return An expression to index the two dimensional
     *         array using the types and open/close braces provided
     */
    protected StringBuilder constructIndexingExpression(final int firstStart,
                                                        final int firstEnd,
                                                        final int secondStart,
                                                        final int secondEnd,
                                                        final String open,
                                                        final String close)
    {
        String firstStartString = indexToString(firstStart);
        
        String firstEndString = indexToString(firstEnd);

        String secondStartString = indexToString(secondStart);
        
        String secondEndString = indexToString(secondEnd);

        // The result has the form name(a:b, c:d), for example name(1:end, 2:end+1).
        return new StringBuilder(getVariableName()).append(open).append(firstStartString).append(':').
                append(firstEndString).append(", ").
                append(secondStartString).append(':').append(secondEndString).append(close);
    }

    
    protected StringBuilder constructIndexingExpression(final List<int[]> aRows,
                                                        final List<int[]> aCols,
                                                        final String open,
                                                        final String close)
    {
        // Here each list holds intervals and is rendered by SpreadsheetUtils, so no 1-based checks
        // are applied.
        return new StringBuilder(this.getVariableName()).append(open)
                .append(SpreadsheetUtils.getSelectionString(aRows, -1)).append(", ")
                .append(SpreadsheetUtils.getSelectionString(aCols, -1)).append(close);

    }

    /**
     * Constructs an expression to index a range of two dimensional arrays using the index types and
     * index using the model's indexing tokens, and supports the 'end' indexing for MATLAB.
     *
     * @param firstStart The first dimension starting index.
     * @param firstEnd The first dimension ending index.
     * @param secondStart The second dimension starting index.
     * @param secondEnd The second dimension ending index.
     *
     * @return An expression to index the two dimensional
     *         array using the types provided
     */
    protected StringBuilder constructIndexingExpression(final int firstStart,
                                                        final int firstEnd,
                                                        final int secondStart,
                                                        final int secondEnd)
    {
        return constructIndexingExpression(firstStart, firstEnd,
                                           secondStart, secondEnd,
                                           this.getIndexingOpenToken(),
                                           this.getIndexingCloseToken());
    }
    
    /**
     * Converts a given 1-based index into a string.  If the index is END_INDEX, 'end' is
     * returned; if it is END_PLUS_1_INDEX, 'end+1' is returned.
     *
     * @param index The index to be converted.
     *
     * @return The string representation of this index.
     */
    private static String indexToString(final int index)
    {
        //Handle 'end' indexing and 'end'+1 indexing
        if(index == END_INDEX)
        {
            return "end";
        }
        
        else if(index == END_PLUS_1_INDEX)
        {
            return "end+1";
        }
        
        //Check for correctness
        else if(index < 1)
        {
            throw new IllegalArgumentException("Indices for MATLAB expressions " +
                "must be positive integers.");
        }
        
        else
        {
            return Integer.toString(index);
        }
    }
    
    abstract String getIndexingOpenToken();

    abstract String getIndexingCloseToken();
}
