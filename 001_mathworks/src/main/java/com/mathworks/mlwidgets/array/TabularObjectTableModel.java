/*
 * Presents a workspace tabular variable as a spreadsheet table model, where every edit runs as
 * MATLAB code inside undoable doers keyed through the undo manager. The spreadsheet's own row,
 * column and region insertion and deletion are switched off. Clearing, sorting, moving, renaming
 * and metadata edits go to the VarEditorDataProxy along with the undo manager. For a paste, the
 * cells are turned into a cell-array literal and stored in a static table under an integer index.
 * The generated command saves the current value under the undo key, then reads the literal back
 * through getHashedAssignmentRHS, which removes the entry, and evaluates it.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.CategoricalScalar;
import com.mathworks.mlwidgets.array.data.DatetimeScalar;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IAsynchronousContentAccessor;
import com.mathworks.widgets.spreadsheet.IMultipleBlockValueSetter;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.data.StringScalar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TabularObjectTableModel extends AbstractMatlabTableModel 
    implements IMultipleBlockValueSetter, IAsynchronousContentAccessor {
    
    
    //Next index to hand out for the hash of pasted values
    private static int sNextHashValue = 0;
    
    //Maps an index to the RHS string of one set of pasted values; the index is added
    //to the code that will be run to effect the paste
    private static final Map<Integer, String> ASSIGNMENT_HASH = new Hashtable<Integer, String>();

    //Last pasted RHS string, re-hashed when a paste is redone
   private String fPastedString = null; // captured by the doer created for that paste

    //Allows the calling code to differentiate between paste and paste insert
    //operations
    public static enum PasteType {
        PASTE(false),
        INSERTROWS(true),
        INSERTCOLUMNS(true),
        INSERTROWS_BELOW(true),
        INSERTCOLUMNS_RIGHT(true);
        
        /**
         * True for every constant except PASTE.
         */
        private final boolean iInsert;
        PasteType(boolean insert) {
            iInsert = insert;
        }
        public boolean isInsert() { return iInsert;};
    };
    
     /**
      * Read on each setValuesAt call and kept until setInsertState changes it, so callers set it
      * before the paste they mean it for.
      */
     private PasteType fInsertState = PasteType.PASTE;
    
    /**
     * Values are always settable
     */
    public boolean areValuesSettable(int startRow, int endRow, int startCol, int endCol) {
        // Range arguments are ignored; edits succeed or fail later in MATLAB, where failures are
        // shown through the paste error dialog.
        return true;
    }

    /**
     * Target of the non-paste edits (clear, delete, sort, move, rename, metadata), each passed the
     * undo manager so the proxy can make it undoable.
     */
    protected VarEditorDataProxy fDataProxy = null;

    public TabularObjectTableModel(WorkspaceVariable variable, VarEditorDataProxy varEditorDataProxy) {
        this(new ValueTableModel(variable, true), variable, true, varEditorDataProxy);
        // The public constructors are only for base-workspace variables, which the assertion
        // checks through workspace ID 0.
        assert(variable.getWorkspaceID() == 0);
    }
    

    public TabularObjectTableModel(WorkspaceVariable variable, VarEditorDataProxy varEditorDataProxy, boolean inPlaceUpdate) {
	this(new ValueTableModel(variable, true), variable, true, varEditorDataProxy);
        // An in-place update may target a variable outside workspace 0, so the assertion applies
        // only when inPlaceUpdate is false.
        if (!inPlaceUpdate) {
            assert(variable.getWorkspaceID() == 0);
        }
    }    

    protected TabularObjectTableModel(ValueTableModel valueTableModel, WorkspaceVariable variable, boolean modelFlag, VarEditorDataProxy varEditorDataProxy) {
        super(valueTableModel, variable, modelFlag);
        fDataProxy = varEditorDataProxy;
    }

    public void printSetup(int startRow, int endRow, int startCol, int endCol) {
        // End row and column are clamped to the last data row and column, so a selection reaching
        // into empty grid cells prints only data.
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel)fModel).printSetup(startRow, (endRow > this.getLastDataRow() ? this.getLastDataRow() : endRow), 
                    startCol, endCol > this.getLastDataColumn() ? this.getLastDataColumn() : endCol);
        }
    }

    /**
     * Both this model and the wrapped ValueTableModel hold the variable name, so both must be
     * updated or later generated code would use the old name.
     */
    void rename(String newName) {
        setVariableName(newName);
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel)fModel).setVariableName(newName);
        }
    }

    @Override
    public void clearRegion(int[] rows, int[] cols) {
        // Turns the selected index arrays into interval lists, the form the data proxy takes.
        List rowSelection = AbstractSpreadsheetTable.getSelectionIntervals(rows);
        List colSelection = AbstractSpreadsheetTable.getSelectionIntervals(cols);
        // An empty row or column selection means there is no region, so nothing is sent to the
        // proxy.
        if (rowSelection.isEmpty() || colSelection.isEmpty()) {
            return;
        }
        
        //Send off the clear to the data proxy
        fDataProxy.clearRegion(getVariable(), rowSelection, colSelection, fUndoManager);
        return;
    }

    /**
     * Turns off deletion
     */
    @Override
    public boolean isRegionDeletable(int[] rows, int[] cols, int deletionType) {
        // Deletion goes through deleteTableObjectRows and deleteTableObjectColumns instead, so the
        // generic spreadsheet paths below do nothing.
        return false;
    }

    @Override
    public void deleteRegion(int[] rows, int[] cols, int deletionType) {
    }

    /**
     * Turns off insertion
     */
    public boolean areRowsInsertable(int[] rows) {
        return false;
    }

    @Override
    public void insertRows(int[] rows) {
    }

    @Override
    public void deleteRows(int[] rows) {
    }

    /**
     * Turns off insertion
     */
    public boolean areColumnsInsertable(int[] cols) {
        return false;
    }

    @Override
    public void insertColumns(int[] cols) {
    }

    @Override
    public void deleteColumns(int[] cols) {
    }

    @Override
    public boolean isRegionInsertable(int[] rows, int[] cols, int selectionSide) {
        return false;
    }

    @Override
    public void insertRegion(int[] rows, int[] cols, int selectionSide) {
    }

    /**
     * Each array in cols is a column interval; the proxy builds and runs the undoable deletion.
     */
    public void deleteTableObjectColumns(List<int[]> cols) {
        fDataProxy.deleteTableObjectColumns(this.getVariable(), cols, fUndoManager);
    }

    public void deleteTableObjectRows(List<int[]> rows) {
        fDataProxy.deleteTableObjectRows(this.getVariable(), rows, fUndoManager);
    }

    /**
     * The column is zero-based in the spreadsheet; adding one skips the row-label column, so
     * spreadsheet column 0 becomes metadata column 1.
     */
    void setVariableUnits(String newUnits, int column) {
        // dataset and timetable properties have a row label column, while the spreadsheet does not, so add 1
        fDataProxy.setMetadata(getVariable(), column + 1, "Units", newUnits, fUndoManager);
    } 
    
    /**
     * Shared by every doer and undoer below as the error dialog text when their MATLAB code fails.
     */
    public String getPasteErrorString() {
        return ArrayUtils.getResource("dataset.PasteGeneralIncompatability");
    }    

    /**
     * Evaluate a string in the base workspace.
     *
     * @param str the string to eval
     */
    public void evalMatlabString(String str, boolean needToFlush) {
        evalMatlabString(str, needToFlush, false, null);
    }
    
    public void evalMatlabString(String str, boolean needToFlush, Runnable runnableAtEnd) {
        evalMatlabString(str, needToFlush, false, runnableAtEnd);
    }
    
    public void evalMatlabString(String str, boolean needToFlush, boolean silently) {
        evalMatlabString(str, needToFlush, silently, null);
    }

    /**
     * Evaluates a string in MATLAB through an undoable doer.
     * @param str 
     * @param needToFlush passed on to the doer
     * @param silently - should we execute the code silently, or in command history?
     * @param runnableAtEnd - execute this runnable upon completion
     */
    public void evalMatlabString(String str, boolean needToFlush, boolean silently, Runnable runnableAtEnd) {
        // Each call gets a fresh undo key, so each evaluated string is a separate undo step.
        MatlabEvalDoer doer = new MatlabEvalDoer(getVariableName(), str, silently, needToFlush, fUndoManager,
                WorkspaceUndoManager.getNewKey(fUndoManager));
        // The runnable is attached before run(), so it is in place when the doer finishes.
        if (runnableAtEnd != null) {
            doer.setRunnableToExecuteAtEnd(runnableAtEnd);
        }
        doer.run();
    }

    void setVariableDescription(String description, int column) {
        // this line compensates for the row name column not being present in the spreadsheet
        fDataProxy.setMetadata(getVariable(), column + 1, "VarDescription", description, fUndoManager);
    }

    /**
     * Always targets metadata column 1, because the format applies to the whole variable and not
     * to a single column.
     */
    void setVariableFormat(String format) {
        // matrix format is a property of the entire variable
        fDataProxy.setMetadata(getVariable(), 1, "Format", format, fUndoManager);
    }

    String getVariableFormat(String defaultValue) {
    	String format = null;
    	// matrix format is a property of the entire variable
    	try {
			// Calls variableEditorMetadata on the variable by name through MATLAB eval and casts
			// the single output to String.
			format = (String) Matlab.mtFeval("eval", new Object[]{"variableEditorMetadata("+getVariable().getVariableName()+");"}, 1);
		} 
		catch (Exception e) {
		}
    	// Stays null if the MATLAB call throws, since the exception is swallowed.
    	return format;
    }

    
    /**
     * Row is zero-based in the spreadsheet; the proxy receives it one-based.
     */
    void setObservationName(String newName, int row) {
        fDataProxy.renameRow(getVariable(), row + 1, newName, fUndoManager);         
    }

    /** Moves a variable (zero-based column group) to another position. */
    void move(int fromVar, int toVar) {
        // Indices are passed unchanged, so they stay zero-based here.
        fDataProxy.moveColumn(getVariable(), fromVar, toVar, fUndoManager);
    }

    void sortAscending(String[] keys) {
        sort(keys, true);
    }

    private void sort(String[] keys, boolean ascending) {
       fDataProxy.sort(getVariable(), keys, ascending, fUndoManager);
    }

    void sortDescending(String[] keys) {
        sort(keys, false);
    }

    //Builds the command that converts a column to categorical.
    protected String toCategoricalCommandString(String className, int colNum) {
        // Made one-based before building the expression; for variable T, zero-based column 0
        // yields "T.<expr for column 1> = categorical(T.<expr for column 1>);".
        colNum = colNum + 1;
        return getVariableName() + "." 
                + ArrayUtils.getVarNameExpression(className, colNum) 
                + " = categorical("
                + getVariableName() + "." + ArrayUtils.getVarNameExpression(className, colNum) + ");";
    }

    protected void toCategorical(String className, int colNum) {
        // Runs as an undoable doer with flushing on and the command shown in command history
        // (silently false).
        evalMatlabString(toCategoricalCommandString(className, colNum), true, false);
    }

    //So, we're going to take all the stuff on the paste selection and turn it into a 
    //string where the paste operation is replace with an assignnment operations.
    private int createHashValueForPaste(Object[][] value) {
        // Builds a MATLAB cell literal with ", " between columns and ';' between rows; for example
        // [["1","x"],["2.5",""]] becomes "{1, 'x';2.5, }".
        StringBuilder assignment = new StringBuilder("{");
        for (int row = 0, rowCount = value.length; row < rowCount; ++row) {
            Object[] rowVal = value[row];
            for (int col = 0, colCount = rowVal.length; col < colCount; ++col) {
                Object val = rowVal[col];
                // A null cell becomes the text "null"; it does not parse as a number, so it is
                // emitted as the quoted literal 'null'.
                String strVal = val == null ? "null" : val.toString();
                // An empty cell adds no value, but the separators below are still added, so the
                // literal keeps its column count.
                if ( !strVal.isEmpty() ) {
                    try {
                        // Text that parses as a double is appended unquoted and so evaluates to a
                        // number in MATLAB.
                        Double.parseDouble(strVal);
                    }
                    catch (NumberFormatException e) {
                        // Kind of hard to determine whether a value is really a string but for now...
                        // If it is a single-quoted string literal (embedded quotes doubled) treat it as already being a quoted string
                        if ( !strVal.matches("^'(?:[^'\\r\\n]|'')*'$") ) {
                            strVal = "'" + StringUtils.quoteSingleQuotes(strVal) + "'";
                        }
                    }
                    assignment.append( strVal );
                }
                // A separator goes only between cells, so nothing trails the last cell of a row,
                // and the last row gets no ';'.
                if ( col < colCount - 1 ) {
                    assignment.append(", ");
                } else if ( row < rowCount -1 ) {
                    assignment.append(';');
                }
            }
        }
        assignment.append('}');
        
        // Saved on the model so the SetValuesAtDoer created next picks it up through its field
        // initializer.
        fPastedString = assignment.toString();
        return putStringIntoHashTable(fPastedString);
    }    
    
    public void setValuesAt(Object[][] values, int row, int col) {
        // A null or zero-row paste does nothing, not even using a table index or an undo key.
        if( values != null && values.length > 0 ) {
            // Must come before the doer is built, because the doer copies fPastedString when it is
            // created.
            int hashValue = createHashValueForPaste(values);
            WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
            
            // Both selections cover the single anchor cell, so for inserts the doer sees a length
            // of one row and one column.
            List<int[]> rowSelection = new ArrayList<int[]>();
                rowSelection.add(new int[]{row,row});

                List<int[]> colSelection = new ArrayList<int[]>();
                colSelection.add(new int[]{col, col});
                new SetValuesAtDoer(getVariableName(), rowSelection, colSelection, Integer.toString(hashValue), fInsertState, key).run();                  
        }
    }    

    /**
     * Same as the single-cell form, but the caller's intervals go straight to the doer.
     */
    public void setValuesAt(Object[][] value, List<int[]> rowIntervals, List<int[]> colIntervals) {
        if( value != null && value.length > 0 ) {
            int hashValue = createHashValueForPaste(value);
            WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
            new SetValuesAtDoer(getVariableName(), rowIntervals, colIntervals, Integer.toString(hashValue), fInsertState, key).run();
        }
    }
    
    
    /**
     * Returns the grid size of the underlying model
     * @return an int[] containing the grid size as row, col
     */
    int[] getVariableGridSize() {
       // Reads the wrapped model's row and column counts, not this model's.
       return new int[] {
           fModel.getRowCount(), fModel.getColumnCount()
       };
    }

    /**
     * Basic SetValueDoer for the dataset.  Allows us to identify 
     * this as the thing for which we want to swap
     * in the completion observer, etc.
     */
    protected class SetValuesAtDoer implements InvertableRunnable {
        /**
         * Runs one paste and, through its inverse, supports undo and redo; the doer and undoer
         * share the same undo key.
         */
        private final String iVarName;
        private final List<int[]> iRowIntervals;
        private final List<int[]> iColIntervals;
        private String iHashValue;
        /**
         * Initialized from the model's last pasted string when the doer is built; getInverse on
         * the undoer overwrites it after construction.
         */
        private String iPastedString = fPastedString;
        private PasteType iInsertState = PasteType.PASTE;

        protected SetValuesAtDoer(String varName, List<int[]> rowIntervals, List<int[]> colIntervals,
                String hashValue, PasteType insertState, WorkspaceUndoManager.UndoKey key) {
            iVarName = varName;
            iHashValue = hashValue;
            iRowIntervals = rowIntervals;
            iColIntervals = colIntervals;
            iInsertState = insertState;            
            iKey = key;
        }

        private final WorkspaceUndoManager.UndoKey iKey;
        @Override
        public void run() {
            // Tells the undo manager to take the next edit before the code runs; every doer and
            // undoer here does this first.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            // A redo arrives with a null hash, because the first evaluation consumed its entry.
            // This doer's pasted string is therefore stored again under a new index.
            if (iHashValue == null) {
                iHashValue = Integer.toString(putStringIntoHashTable(iPastedString));
            }
            //Add the paste code onto the value storing operation
            String keyForMatlab = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // Saves the variable's current value under the undo key before the paste code changes
            // it; the undoer restores it from that key.
            String operationStr = "arrayviewfunc('storeValue'," + keyForMatlab + "," + iVarName + ");";

            // Only the first interval of each list sets the anchor and size used by inserts; a
            // plain paste uses every interval through getSelectionString.
            int columnIndex = iColIntervals.get(0)[0];
            // Interval ends are inclusive, so [2,4] gives a length of 3.
            int lengthToPaste = iColIntervals.get(0)[1] - iColIntervals.get(0)[0] + 1;
            int rowIndex = iRowIntervals.get(0)[0];
            int numRowsToPaste = iRowIntervals.get(0)[1] - iRowIntervals.get(0)[0] + 1;

            operationStr += getEvalStringForPaste(columnIndex, lengthToPaste, rowIndex, numRowsToPaste, iInsertState, iVarName, iHashValue, iRowIntervals, iColIntervals);
            // Errors show the paste error dialog; success reaches the DoerCompletionObserver,
            // which links this doer to the undo manager.
            getUserActionMCR().eval(operationStr, getRefreshErrorDialogCO(getPasteErrorString(), new DoerCompletionObserver(this,
                    TabularObjectTableModel.this.fUndoManager)));
        }

        public InvertableRunnable getInverse() {
            // The hash index is handed over but the undoer does not keep it; undo works only
            // through the undo key.
            SetValuesAtUndoer undoer = new SetValuesAtUndoer(iVarName, iRowIntervals, iColIntervals, iHashValue, iInsertState, iKey);
            undoer.iPastedString = iPastedString;
            return undoer;
        }
    }
    
    /**
     * Undoes a paste by having MATLAB rebuild the variable from what was stored under the shared
     * undo key.
     */
    private class SetValuesAtUndoer implements InvertableRunnable {
        private final String iVarName;
        private final List<int[]> iRowIntervals;
        private final List<int[]> iColIntervals;
        private PasteType iInsertState = PasteType.PASTE;
        private final WorkspaceUndoManager.UndoKey iKey;

        /**
         * Held only to give the redo doer the literal it must store again.
         */
        private String iPastedString;

        SetValuesAtUndoer(String varName, List<int[]> rowIntervals, List<int[]> colIntervals, String hashValue,
                PasteType insertState, WorkspaceUndoManager.UndoKey key) {
            iVarName = varName;
            iRowIntervals = rowIntervals;
            iColIntervals = colIntervals;
            iInsertState = insertState;
            iKey = key;
        }

        @Override
        public void run() {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            String keyForMatlabFunc = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // Assigns the variable the value returned by undoHashedAssignment for this key,
            // replacing the pasted result.
            String operationStr = iVarName + " = arrayviewfunc('undoHashedAssignment', " + keyForMatlabFunc + ");";
            getUserActionMCR().eval(operationStr, getRefreshErrorDialogCO(getPasteErrorString(), new UndoerCompletionObserver(
                    TabularObjectTableModel.this.fUndoManager)));

        }

        public InvertableRunnable getInverse() {
            // A null hash makes the redo doer store iPastedString under a new index, because the
            // first index was removed when it was read.
            SetValuesAtDoer doer = new SetValuesAtDoer(iVarName, iRowIntervals, iColIntervals, null, iInsertState, iKey);
            doer.iPastedString = iPastedString;
            return doer;
        }
    }

    /**
     * Adds two things after the usual completion: on success, a selection callback, and in every
     * case a workspace change report.
     */
    private static class PasteDoerCompletionObserver extends DoerCompletionObserver {
        
        private final Runnable iSelectionCallback;

        PasteDoerCompletionObserver(InvertableRunnable doer, WorkspaceUndoManager undoManager, Runnable selectionCallback) {
            super(doer, undoManager);
            iSelectionCallback = selectionCallback;
        }

        @Override
        public void completed(int id, Object ignored) {
            super.completed(id, ignored);
            // Execution status 0 means the MATLAB code succeeded; on failure the callback is
            // skipped so the selection does not move.
            if (iSelectionCallback != null && Matlab.getExecutionStatus(id) == 0) {                
                    iSelectionCallback.run();
            } 
            // paste operations changing variable in the workspace, so exercise
            // the listening mechanism by making it be reported as changed
            MatlabWorkspaceListener.reportWSChange();
        }
    }
    
    /**
     * Applies to every later setValuesAt until it is called again.
     */
    void setInsertState(PasteType state) {
        fInsertState = state; 
    }
    
    
    /**
     * Runs a ready-made paste expression as an undoable step, with no selection callback.
     */
    void evalMatlabPasteExpression(String theString) {
        WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        new DatasetPasteDoer(getVariableName(), theString,  key, null).run();
        return;                            
    }   
    
    /**
     * The callback runs only if the paste succeeds; see PasteDoerCompletionObserver.
     */
    void evalMatlabPasteExpression(String theString, Runnable selectionCallback) {
        WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(fUndoManager);
        new DatasetPasteDoer(getVariableName(), theString,  key, selectionCallback).run();
        return;                            
    }
    
    /**
     * Hands out sequential indices starting at 0; the MATLAB side turns the index back into the
     * string through getHashedAssignmentRHS.
     */
    private static int putStringIntoHashTable(String stringToPut) {
        int hashValue = sNextHashValue++;
        ASSIGNMENT_HASH.put(hashValue, stringToPut);
        return hashValue;
    }      
    
    /**
     * Called from the MATLAB code made by getEvalStringForPaste, with the index given as a literal
     * number.
     */
    public static String getHashedAssignmentRHS(int key) {
        String valToReturn = ASSIGNMENT_HASH.get(key);
        // Removing on read means a second lookup with the same key returns null; redo therefore
        // stores the string again under a new index.
        ASSIGNMENT_HASH.remove(key);
        return valToReturn;
    }
    
    public void cleanup() {
        super.cleanup();
        // The table is static, so this clears entries stored by every instance, not just this one.
        ASSIGNMENT_HASH.clear();
    }
    
    /**
     * Paste doer that evaluates a given paste expression after storing
     * the current value for undo.
     */
    private class DatasetPasteDoer implements InvertableRunnable {
        private final String iVarName;
        private final String iEvalStr;
        /**
         * Left null by the three-argument constructor, which the undoer uses for redo, so a redone
         * paste does not run a selection callback.
         */
        private Runnable iSelectionCallback = null;

        DatasetPasteDoer(String varName, String evalStr, WorkspaceUndoManager.UndoKey key) {
            iEvalStr = evalStr;
            iKey = key;
            iVarName = varName;
        }
        
        DatasetPasteDoer(String varName, String evalStr, WorkspaceUndoManager.UndoKey key, Runnable selectionCallback) {
            iEvalStr = evalStr;
            iKey = key;
            iVarName = varName;
            iSelectionCallback = selectionCallback;
        }        

        private final WorkspaceUndoManager.UndoKey iKey;
        @Override
        public void run() {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            String tempStr, keyForMatlabFunc;
            keyForMatlabFunc = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // Saves the current value under the undo key so MatlabEvalUndoer can restore it.
            tempStr =  "arrayviewfunc('storeValue'," + keyForMatlabFunc + "," + iVarName +  ");"; 
            // The save command and the paste expression run as one string, so the value is always
            // stored before the expression changes it.
            getUserActionMCR().eval(tempStr + iEvalStr, getRefreshErrorDialogCO(getPasteErrorString(), 
                    new PasteDoerCompletionObserver(this, TabularObjectTableModel.this.fUndoManager, iSelectionCallback)));
        }

        public InvertableRunnable getInverse() {
            // The inverse keeps the expression and key so a redo can run the same code again.
            return new MatlabEvalUndoer(iVarName, iEvalStr, iKey);
        }
    }    
      
    /**
     * Undoes a DatasetPasteDoer by restoring the value saved under the key; the name
     * "retrieveAndClearValue" is passed to arrayviewfunc.
     */
    private class MatlabEvalUndoer implements InvertableRunnable {
        private final WorkspaceUndoManager.UndoKey iKey;
        private final String iEvalStr;
        private final String iVarName;

        MatlabEvalUndoer(String varName, String evalStr, WorkspaceUndoManager.UndoKey key) {
            iEvalStr = evalStr;
            iKey = key;
            iVarName = varName;
        }

        @Override
        public void run() {
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            String keyForMatlabFunc = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // The MATLAB result is assigned back to the variable by name.
            String operationStr = iVarName + " = arrayviewfunc('retrieveAndClearValue', " +  keyForMatlabFunc + ");";                
            getUserActionMCR().eval(operationStr, getRefreshErrorDialogCO(getPasteErrorString(), new UndoerCompletionObserver(
                    TabularObjectTableModel.this.fUndoManager)));
        }

        public InvertableRunnable getInverse() {
            // Redo uses the constructor without a callback, so the selection is not restored on
            // redo.
            return new DatasetPasteDoer(iVarName, iEvalStr, iKey);
        }
    }    

    /**
     * Zero-based Java indices become one-based MATLAB positions by adding offsets; the pasted
     * value is fetched from the static table at run time.
     */
    protected String getEvalStringForPaste(int columnIndex, int lengthToPaste, int rowIndex, int numRowsToPaste, 
            PasteType insertState, String iVarName, String iHashValue, List<int[]> rowIntervals, List<int[]> colIntervals) {
        //"offset" is a bit of a misnomer, and perhaps insertionCursor would be better.  We add this number
        //to the incoming column index to put the inserted text in the correct place.
        int offsetForRightInsert = (insertState == PasteType.INSERTCOLUMNS_RIGHT) ? lengthToPaste + 1 : 1;
         // For INSERTROWS_BELOW with rowIndex 3 and three rows, the position is 3 + 4 = 7, the row
         // after zero-based rows 3 to 5; otherwise the offset is 1, giving the one-based anchor.
         int offsetForDownwardInsert = (insertState == PasteType.INSERTROWS_BELOW) ? numRowsToPaste + 1 : 1;
        String operationStr;
        // Column inserts also use the row offset, which is always 1 here because INSERTROWS_BELOW
        // can't reach this branch.
        if( insertState == PasteType.INSERTCOLUMNS || insertState == PasteType.INSERTCOLUMNS_RIGHT) {
            operationStr = iVarName + " = variableEditorInsert(" + iVarName + ",";
            operationStr += "'columns',";
            // Row then column position, both one-based; for INSERTCOLUMNS_RIGHT, anchor column 2
            // and length 3 give column 6.
            operationStr += Integer.toString(rowIndex + offsetForDownwardInsert) + ',' + Integer.toString(columnIndex + offsetForRightInsert) + ",";
            operationStr += "eval(com.mathworks.mlwidgets.array.TabularObjectTableModel.getHashedAssignmentRHS(" + iHashValue + ").toString));";
        }
        else if ( insertState == PasteType.INSERTROWS || insertState == PasteType.INSERTROWS_BELOW) {
            operationStr = iVarName + " = variableEditorInsert(" + iVarName + ",";
            operationStr += "'rows',";
            operationStr += Integer.toString(rowIndex + offsetForDownwardInsert) + ',' + Integer.toString(columnIndex + offsetForRightInsert) + ",";
            operationStr += "eval(com.mathworks.mlwidgets.array.TabularObjectTableModel.getHashedAssignmentRHS(" + iHashValue + ").toString));";
        }
        else {
            // A plain paste passes every row and column interval instead of a single anchor, so
            // non-contiguous selections are kept.
            operationStr = iVarName + " = variableEditorPaste(" + iVarName + ",";
            operationStr += SpreadsheetUtils.getSelectionString(rowIntervals, -1) + ",";
            operationStr += SpreadsheetUtils.getSelectionString(colIntervals, -1) + ",";
            operationStr += "eval(com.mathworks.mlwidgets.array.TabularObjectTableModel.getHashedAssignmentRHS(" + iHashValue + ").toString));";
        }  
        return operationStr;
    }
    
    /**
     * The cast is unchecked, unlike printSetup and rename, so this expects fModel to be a
     * ValueTableModel.
     */
    public void setValueMetaInfo( ValueMetaInfo valueMetaInfo ) {
        ((ValueTableModel)fModel).setValueMetaInfo(valueMetaInfo);
    }    
    @Override
    protected String getIndexingOpenToken() {
        return "(";
    }

    @Override
    protected String getIndexingCloseToken() {
        return ")";
    }

    @Override
    protected String getEmptyValueConstructor() {
        return "";
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        // Only row 0 is checked, so the type of a column's first value decides the class used for
        // every row.
        Object col = getValueAt(0, column);
        if( col instanceof CategoricalScalar ) {
            return CategoricalScalar.class;
        } else if (col instanceof DatetimeScalar) {
            return DatetimeScalar.class;
        } else if (col instanceof StringScalar ) {
            return StringScalar.class;
        }
        else {
            return Object.class;
        }
    }
    
    /**
     * Null until setOpenActionListener is called; openVariable reports false while it is unset.
     */
    private ActionListener fOpenActionListener;
    
    public void setOpenActionListener(ActionListener aListener) {
        fOpenActionListener = aListener;     
    }
    
    boolean openVariable(final String cellSubsref) { 
        if (fOpenActionListener != null) {
            // The listener is called later on the event dispatch thread, so true means the open
            // was scheduled, not that it finished.
            MJUtilities.runOnEventDispatchThread( new Runnable() {
                        public void run() {
                            fOpenActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cellSubsref));
                        }
                    });   
            // The action command is the subscript expression passed in, which the listener uses to
            // find what to open.
            return true;
        } else {
            return false;
        }
    }

}
