/*
 * Holds one rectangular block of a workspace variable's data, in one of several payload forms
 * picked by the constructor, and answers cell lookups and text formatting for it. Edits are turned
 * into MATLAB assignment expressions, and the edited text is also kept in a temporary map keyed by
 * absolute column and then row. This lets getValueAt show an edit before MATLAB confirms it, and
 * RefreshOnErrorCO clears the map when MATLAB reports a failure. setValuesAt builds the right-hand
 * side and runs a SetValuesAtDoer, which uses eval for the default workspace and feval otherwise.
 * Its inverse, SetValuesAtUndoer, issues the matching undo call with the same undo key.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.CellArrayValue;
import com.mathworks.mlwidgets.array.data.FunctionHandleValue;
import com.mathworks.mlwidgets.array.data.ITabularObjectArrayValue;
import com.mathworks.mlwidgets.array.data.ReadOnlyValue;
import com.mathworks.mlwidgets.array.data.StringArray;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.data.StringScalar;
import com.mathworks.widgets.spreadsheet.format.Formattable;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.util.Hashtable;
import java.util.Map;

public class ValueDataSection implements Formattable, IReadOnlyData{

    /**
     * Absolute, inclusive bounds of the block: hasRealDataAt accepts a row equal to fEndRow.
     * getValueAt subtracts the start values to index into the payloads.
     */
    private int fStartRow, fStartColumn, fEndRow, fEndColumn;

    /**
     * String matrix payload: isReadOnly reports true for it, and format shows only its size, such
     * as "3x2 cell".
     */
    private String fStrings[][] = null;
    private boolean fBooleans[][] = null;

    //We assume the following are never passed empty data:
    private String fString = null;
    private ReadOnlyValue fROValue = null;
    private FunctionHandleValue fFHValue = null;
    private ComplexArray fComplexArray = null; 
    private ComplexScalar fComplexScalar  = null;
    private CellArrayValue fCellArrayValue = null;
    private StringArray fStringClassValue = null;
    private ITabularObjectArrayValue fTabularObjectArrayValue = null;
    
    /**
     * Gives the names used in assignment expressions and decides whether the default-workspace or
     * other-workspace path runs.
     */
    private WorkspaceVariable fVariable;
    
    //Contains edited cell data not yet confirmed by Matlab.
    //Key is column, which is map of row to data.
    //Data is String conforming to matlab-style syntax.
    private Map<Integer, Map<Integer, String>> fTempColumns
        = new Hashtable<Integer, Map<Integer, String>>();

    /**
     * When true, format returns fString as is, without surrounding quotes.
     */
    private boolean fUITableUsage = false; 

    /**
     * 
     * @return int -- path counter of the old way - used for correctness check
     */
    public int getOldPathCounter() {
        // Counts how many times SetValuesAtDoer.runDefaultWorkspace has run for this section.
        return fOldPathCounter;
    }

    /**
     * 
     * @param val -- set path counter of old way to this value
     */
    protected void setOldPathCounter(int val) {
        fOldPathCounter = val;
    }

    /**
     * 
     * @return int -- path counter of the new way - used for correctness check
     */
    public int getNewPathCounter() {
        // Counts how many times SetValuesAtDoer.runNonDefaultWorkspace has run for this section.
        return fNewPathCounter;
    }

    /**
     * 
     * @param val -- set path counter of new way to this value
     */
    protected void setNewPathCounter(int val) {
        fNewPathCounter = val;
    }

    // These counters are needed for testing's sake.
    // They tell the number of times each codeline is run.
    private int fOldPathCounter = 0;
    private int fNewPathCounter = 0;

    private void setPositions(int startR, int startC, int endR, int endC) {
        fStartRow = startR;
        fStartColumn = startC;
        fEndRow = endR;
        fEndColumn = endC;
    }

    /**
     * Each public constructor delegates the variable and bounds to the private constructor and
     * then stores one payload. Whichever payload is non-null selects the branch taken in
     * getRealValueAt and format.
     */
    public ValueDataSection(WorkspaceVariable var, int startR, int startC, int endR,
                            int endC, ComplexArray ca) {
        this(var, startR, startC, endR, endC);
        fComplexArray = ca;
    }

    public ValueDataSection(WorkspaceVariable var, int startR, int startC, int endR,
                            int endC, ComplexScalar cs){
        this(var, startR, startC, endR, endC);
        fComplexScalar = cs;
    }


    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn, 
                            int endRow, int endColumn, String[][] strings) {
        this(var, startRow, startColumn, endRow, endColumn);
        fStrings = strings;
    }

    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn, 
                            int endRow, int endColumn, boolean[][] booleans) {
        this(var, startRow, startColumn, endRow, endColumn);
        fBooleans = booleans;
    }
	
    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn, 
                            int endRow, int endColumn, String string){
        this(var, startRow, startColumn, endRow, endColumn);
        fString = string;
    }

    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn, 
                            int endRow, int endColumn, StringArray stringValue) {
        this(var, startRow, startColumn, endRow, endColumn);
        fStringClassValue = stringValue;
    }

    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn, 
                            int endRow, int endColumn, CellArrayValue cav) {
        this(var, startRow, startColumn, endRow, endColumn);
        fCellArrayValue = cav;
    }

    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn, 
                            int endRow, int endColumn, ReadOnlyValue ro) {
        this(var, startRow, startColumn, endRow, endColumn);
        fROValue = ro;
    }

    public ValueDataSection(WorkspaceVariable var, int startRow, int startColumn,
        int endRow, int endColumn, FunctionHandleValue ro) {
        this(var, startRow, startColumn, endRow, endColumn);
        fFHValue = ro;
    }
    
	/**
	 * Leaves every payload null, so isEmpty stays true until a public constructor assigns one.
	 */
	private ValueDataSection(WorkspaceVariable var, int startRow, int startColumn,
                             int endRow, int endColumn) {
        fVariable = var;
        setPositions(startRow, startColumn, endRow, endColumn);
    }

    public ValueDataSection(WorkspaceVariable var,
                            int startRow,
                            int startColumn,
                            int endRow,
                            int endColumn,
                            ITabularObjectArrayValue tabularObjectArrayValue) {
        this(var, startRow, startColumn, endRow, endColumn);
        fTabularObjectArrayValue = tabularObjectArrayValue;
    }

    public void setUITableUsage( boolean uiTable )
    {
        fUITableUsage = uiTable;
    }

    /**
     * True only when no payload is set. getRealValueAt then answers with an empty real double
     * instead of null.
     */
    public boolean isEmpty(){
        return fComplexArray == null && fComplexScalar == null &&
            fStrings == null && fString == null && fROValue == null && 
            fFHValue == null && fBooleans == null && fCellArrayValue == null &&
            fStringClassValue == null && fTabularObjectArrayValue == null;
    }

    boolean isComplexScalar(){
        return fComplexScalar != null;
    }

    boolean isComplexArray(){
        return fComplexArray != null;
    }

    /**
     * clone copies only the outer array, so the returned row arrays are the same objects this
     * section holds.
     */
    public String[][] getStrings(){
        return fStrings != null ? fStrings.clone() : null;
    }

    String getReadOnlyDescription(){
        return fROValue == null ? null : fROValue.toString();
    }

    boolean isString(){
        return fStrings != null;
    }
    
    public boolean isStringClass() {
        return fStringClassValue != null;
    }

    public boolean isTabularObjectArrayValue() {
        return fTabularObjectArrayValue != null;
    }

    /**
     * A single string (fString) and the other payloads count as editable. Only the read-only value
     * and the string matrix do not.
     */
    public boolean isReadOnly(){
        return fROValue != null || fStrings != null;
    }

    public String getString(){
        return fString;
    }

    public int getStartRow(){
        return fStartRow;
    } 

    public int getStartColumn(){
        return fStartColumn;
    }

    public int getEndRow(){
        return fEndRow;
    }

    public int getEndColumn(){
        return fEndColumn;
    }

    /**
     * Unconfirmed edits count even outside the bounds. For example, an edit at row 5 of a block
     * ending at row 3 still reports data there.
     */
    public boolean hasDataAt(int row, int col){
        return hasRealDataAt(row, col) || hasTempDataAt(row, col);
    }

    private boolean hasRealDataAt(int row, int col){
        return (row >= getStartRow() && col >= getStartColumn() &&
                row <= getEndRow() && col <= getEndColumn());
    }
    
    /**
     * row and col are absolute positions, the same keys that setTempValueAt stores.
     */
    private boolean hasTempDataAt(int row, int col){
        if (fTempColumns.containsKey(col)){
            Map<Integer, String> columnData = fTempColumns.get(col);
            if (columnData.containsKey(row)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the display form, with strings unquoted.
     */
    public Object getValueAt(int rowMogi, int colMogi){
        return getValueAt(rowMogi, colMogi, false);
    }
    
    /** If quoted is true, then retrieve the data out so it can be used in
        a matlab assignment*/
    public Object getValueAt(int rowOffset, int colOffset, boolean quoted){
        // Converts absolute to block-relative positions. For example, a start row of 10 and a
        // requested row of 12 give relative row 2. The temp map is checked first so a pending edit
        // hides the older real value.
        int relativeRow = rowOffset - getStartRow();
        int relativeCol = colOffset - getStartColumn();
        
        //Check temp database, if there is temp data then we're good.
        if (hasTempDataAt(rowOffset, colOffset)){
            // Passes relative offsets, and getTempValueAt adds the start positions back to rebuild
            // the absolute keys.
            return getTempValueAt(relativeRow, relativeCol);
        }
        //Also check whether there was actual data out there
        else if (hasRealDataAt(rowOffset, colOffset)){
            return getRealValueAt(relativeRow, relativeCol, quoted);
        }        
        // Positions with neither pending nor real data read as an empty real double.
        return ComplexArrayDouble.getEmptyRealInstance();
    }
    
    /**
     * Takes block-relative offsets, unlike hasTempDataAt, which takes absolute ones.
     */
    private Object getTempValueAt(int rowOffset, int colOffset){
        int rowAbsoluteKey = rowOffset + getStartRow();
        int colAbsoluteKey = colOffset + getStartColumn();
        
        if (fTempColumns.containsKey(colAbsoluteKey)){
            Map columnData = fTempColumns.get(colAbsoluteKey);
            if (columnData.containsKey(rowAbsoluteKey)){
                return columnData.get(rowAbsoluteKey);
            }
        }
        
        //Not reached when hasTempDataAt was checked first
        return null;
    }
    
    /**
	 * If quoted is true, then retrieve the data out so it can be used in
     * a matlab assignment.
     */
    private Object getRealValueAt(int rowOffset, int colOffset, boolean quoted){        
        // Branches are tried in order and the first non-null payload wins. Single-value payloads
        // (fString, fROValue, fFHValue) answer only at offset (0,0), and any other offset falls
        // through to null.
        if (isEmpty()){
            //Empty sections give an empty value.
            return ComplexArrayDouble.getEmptyRealInstance();
        }
        
        if (fComplexArray != null){
            return fComplexArray.getValueAt(rowOffset, colOffset);
        }
        else if (fComplexScalar != null){
            return fComplexScalar;
        }			
        else if (fBooleans != null) {
            return fBooleans[rowOffset][colOffset] ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (fStrings != null){
            return quotify(fStrings[rowOffset][colOffset], quoted);            
        }
        else if (fString != null && rowOffset == 0 && colOffset == 0){
            return quotify(fString, quoted);
        }
        else if (fCellArrayValue != null){            
            return fCellArrayValue.getValueAt(rowOffset, colOffset);            
        }
        else if (fStringClassValue != null) {
            StringScalar value = fStringClassValue.getValueAt(rowOffset, colOffset);
            // Missing entries are never quoted, so they keep their plain display text even when
            // quoted is requested.
            if (fStringClassValue.isMissingAt(rowOffset, colOffset))
                value.setQuotify(false);
            else 
                value.setQuotify(quoted);
            return  value.toString();
        }
        else if (fTabularObjectArrayValue != null){
            // The tabular value receives the absolute column (relative plus start column) but the
            // relative row.
            return fTabularObjectArrayValue.getValueAt(rowOffset, colOffset + getStartColumn(), quoted);            
        }
        //Read only data always can be dumped as a single element.
        else if (fROValue != null && rowOffset == 0 && colOffset == 0) {
            return fROValue.toString();
        }
        else if (fFHValue != null && rowOffset == 0 && colOffset == 0){
            return fFHValue.toString();
        }
        
        return null;
    }
    
    /**
     * 
     * @param data -- data that should get single-quoted
     * @param doItOrNot if false don't do special stuff
     * @return String -- the data meant to be printed to the ArrayEditor
     * as per what MATLAB's syntax wants. So we quote up string matrices.
     */
    private static String quotify(String data, boolean doItOrNot){        
        // With the flag false the text is returned unchanged. With it true, the escaped text is
        // wrapped in single quotes.
        if (doItOrNot){
            return '\'' +
                StringUtils.quoteSingleQuotes(data) + '\'';
        }
        else{
            return data;
        }
    }
    
    public void setValuesAt(Object[][] data, int rowStart, int rowEnd, int colStart, int colEnd,
                            Object[] tableNames, WorkspaceUndoManager undoManager, CompletionObserver observer){	
        // True only for a single-string payload. In that mode the left-hand side is the bare
        // variable name with no index, and each right-hand-side element is single-quoted.
        boolean useCommaDelimiter = (fString != null);
        
        //Values are only assigned when no table names are given.
        if (tableNames == null){
            StringBuilder expr;
            expr= new StringBuilder(fVariable.getWorkspaceVariableNameTemp());

            // Incoming indices are zero-based while MATLAB's are one-based. For example, rows 0..1
            // and column 2 give "(1:2,3:3)".
            if (!useCommaDelimiter)
                expr.append('(').append(rowStart + 1).append(':')
                    .append(rowEnd + 1).append(',')
                    .append(colStart + 1).append(':').append(colEnd + 1).append(')');

            // Besides building the right-hand side, this records every edited cell in the temp
            // map, so the new values show before MATLAB answers.
            StringBuilder rhs = setValuesAtInternal(data, rowStart, colStart, useCommaDelimiter);

            // One key per assignment, shared by the doer and its inverse, so undo can find this
            // exact edit.
            WorkspaceUndoManager.UndoKey key = WorkspaceUndoManager.getNewKey(undoManager);

            // Tabular values get the right-hand side and key directly and perform the assignment
            // themselves, without the left-hand-side expression.
            if (fTabularObjectArrayValue != null) {
                fTabularObjectArrayValue.setValuesAt(fVariable, rowStart, colStart, rhs.toString(),
                                                     undoManager, key);
            }
            else {
                InvertableRunnable stuffDoer
                    = new SetValuesAtDoer(fVariable, expr.toString(), rhs.toString(),
                                          undoManager, key,
                                          observer, rowStart + 1, rowEnd + 1, colStart + 1, colEnd + 1);
                stuffDoer.run();
            }
        }
    }
    
     /**
      * Builds a MATLAB literal with a comma between columns and a semicolon between rows. It adds
      * brackets only when there is more than one element. For example, 2x2 data 1,2,3,4 gives
      * "[1,2;3,4]", while a single cell 5 gives "5".
      */
     private StringBuilder setValuesAtInternal(Object[][] data, int rowStart, int colStart, boolean useCommaDelimiter) {
        int[] dims = com.mathworks.util.ArrayUtils.getArrayLengths(data);
        int rows = dims[0];
        int cols = dims[1];

        StringBuilder rhs = new StringBuilder();
        if (rows > 1 || cols > 1)
            rhs.append("[");

        //Quotify stuff -- turn everything into string and single-quote it,
        //but preserve quotes properly.

        //i is row, j is col
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++){
                if (!useCommaDelimiter)
                    rhs.append(data[i][j].toString());
                else{
                    // In single-string mode, text "ab" becomes 'ab', the two-quote empty form ''
                    // stays as it is, and a lone quote or double quote adds nothing.
                    String datstr = data[i][j].toString();
                    //Empty case is represented by ''
                    if (datstr.equals("''"))
                        rhs.append("''");
                    //a lone quote character is left out
                    else if(datstr.equals("'") || datstr.equals("\""))
                        ;
                    else{
                        rhs.append('\'').append(StringUtils.quoteSingleQuotes(data[i][j].toString())).append('\'');
                    }
                }
                if (j < cols - 1)
                    rhs.append(',');
                // The temp key is the data position plus the start arguments, kept as the cell's
                // toString text.
                setTempValueAt(data[i][j], i + rowStart, j + colStart);
            }
            if (i < rows - 1)
                rhs.append(';');
        }
        
        if (rows > 1 || cols > 1)
            rhs.append(']');
        
        return rhs;
    }

    /**
     * Basic information for Runnables which do and undo the assignment of values. 
     */
    public abstract static class SetValuesAtRunnable implements InvertableRunnable {
        protected String iLHS, iRHS;
        protected CompletionObserver iObserver;
        protected WorkspaceUndoManager.UndoKey iKey;
        protected WorkspaceUndoManager iUndoManager;
        protected WorkspaceVariable iVariable;
        protected int iRowStart, iRowEnd, iColumnStart, iColumnEnd;

        SetValuesAtRunnable(WorkspaceVariable variable, String LHS, String RHS, WorkspaceUndoManager undoManager, 
                            WorkspaceUndoManager.UndoKey key, CompletionObserver observer,
                            int rowStart, int rowEnd, int columnStart, int columnEnd){
            iVariable = variable;
            iLHS = LHS;
            iRHS = RHS;
            iObserver = observer;
            iKey = key;
            iUndoManager = undoManager;
            iRowStart = rowStart;
            iRowEnd = rowEnd;
            iColumnStart = columnStart;
            iColumnEnd = columnEnd;
        }
    }

	/**
	 * Inner class so it can reach the section's fVariable and path counters.
	 */
	private class SetValuesAtDoer extends SetValuesAtRunnable{
        SetValuesAtDoer(WorkspaceVariable variable, String LHS, String RHS,
                        WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey key,
                        CompletionObserver observer, int rowStart, int rowEnd,
                        int columnStart, int columnEnd){
            super(variable, LHS, RHS, undoManager, key, observer,
                  rowStart, rowEnd, columnStart, columnEnd);
        }

        private void runDefaultWorkspace(){
            // The default path embeds the key in evaluated MATLAB text, so it uses the translated
            // form instead of stringValue.
            String smogKey = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
			String failStr = ArrayUtils.getResource("alert.SpecialCharEntryIncompatibilityNumArray");
			// Observer chain: the error dialog wraps RefreshOnErrorCO, which wraps
			// DoerCompletionObserver. On failure, pending edits are cleared before the doer's
			// observer runs.
			CompletionObserver chainedErrorDialog =
				ArrayDialog.getErrorDialogCompletionObserver(
                failStr, new RefreshOnErrorCO(new DoerCompletionObserver(this, iUndoManager)),
                    false, true);

           // Shape: "<LHS> = arrayviewfunc('doVDSAssignment', <name>, <RHS>, <key>);", so MATLAB
           // computes the new value and the result is assigned to the indexed left-hand side.
           final String expression = iLHS + " = arrayviewfunc('doVDSAssignment', " 
                + iVariable.getVariableName() + ", " + iRHS + ", " + smogKey + ");";

            if (Matlab.isMatlabAvailable()){
 				WorkspaceMCRProvider.getMCRForUserActions().eval(expression, chainedErrorDialog);

				// Only "ans" and dotted names trigger the explicit workspace change report, and it
				// is sent right after the eval call is issued.
				if (requiresVariableChangeEvent(iVariable))
					  MatlabWorkspaceListener.reportWSChange();
            }
            fOldPathCounter++;
        }

        private void runNonDefaultWorkspace(){
            // Passes the plain key string and the one-based bounds as feval arguments. No
            // left-hand-side text is built here.
            String smogKey = iKey.stringValue();
			CompletionObserver chainedErrorDialog //connect the error-dialog with the observer we got
				= ArrayDialog.getErrorDialogCompletionObserver(            
                    new RefreshOnErrorCO(new DoerCompletionObserver(this, iUndoManager)), true);

            final Object[] params = new Object[]{"vdsSetValuesAt", fVariable, smogKey, iRHS, iRowStart,
												 iRowEnd, iColumnStart, iColumnEnd};
            if (Matlab.isMatlabAvailable()){
                WorkspaceMCRProvider.getMCRForUserActions().feval("arrayviewfunc", 
					params, chainedErrorDialog);
            }
            fNewPathCounter++;
        }

        /**
         * The undo manager is told to expect the next edit before either path starts the MATLAB
         * call.
         */
        public void run(){
            if (ArrayUtils.isLogging()){
                ArrayUtils.log(getClass(), 1, iLHS + ", " + iRHS + ", " + iKey);
            }
            
            if (iUndoManager != null)
                iUndoManager.receiveNextUndoableEdit();

            if (iVariable.isDefaultWorkspace()){
                runDefaultWorkspace();
            }
            else {
                runNonDefaultWorkspace();
            }
        }
            
        /**
         * The undoer is built from the same fields and key, so alternating getInverse calls flip
         * between doing and undoing one edit.
         */
        public InvertableRunnable getInverse(){
            return new SetValuesAtUndoer(iVariable, iLHS, iRHS, iUndoManager, iKey, iObserver,
                                        iRowStart, iRowEnd, iColumnStart, iColumnEnd);
        }
    }
    
	/**
	 * Returns true for the variable "ans" and for nested (dotted) variable
	 * names, which need an explicit workspace change report.
	 * 
	 * @param variable the variable that you want to query
	 * @return boolean telling about the variable, as per above
	 */
	private static boolean requiresVariableChangeEvent(WorkspaceVariable variable){
		// For example, "ans" and "s.a" return true, while "x" returns false.
		return variable.getVariableName().equals("ans") ||
			variable.getVariableName().contains(".");
	}

    /**
     * Reverses the assignment recorded under iKey. The default workspace assigns
     * undoVDSAssignment's result back to the variable, and other workspaces call arrayviewfunc
     * with "undo". Unlike the doer, it neither logs nor updates the path counters.
     */
    private class SetValuesAtUndoer extends SetValuesAtRunnable{
          SetValuesAtUndoer(WorkspaceVariable variable, String LHS, String RHS, WorkspaceUndoManager undoManager, 
                     WorkspaceUndoManager.UndoKey key, CompletionObserver observer,
                            int rowStart, int rowEnd, int columnStart, int columnEnd){
            super(variable, LHS, RHS, undoManager, key, observer,
                  rowStart, rowEnd, columnStart, columnEnd);
        }

          private void runDefaultWorkspace()
          {
              String prxUndo = 
				  WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
              
              WorkspaceMCRProvider.getMCRForUserActions().eval(
                iVariable.getVariableName() + " = arrayviewfunc('undoVDSAssignment', " + prxUndo + ");", 
                new UndoerCompletionObserver(iUndoManager)); }

          private void runNonDefaultWorkspace() 
          {
              WorkspaceMCRProvider.getMCRForUserActions().feval(
                "arrayviewfunc",
                new Object[]{"undo", fVariable, iKey.stringValue()},
                new UndoerCompletionObserver(iUndoManager));
          }
          
          public void run(){
              if (iUndoManager != null)
                  iUndoManager.receiveNextUndoableEdit();

              if (iVariable.isDefaultWorkspace()) {
                  runDefaultWorkspace();
              } else {
                  runNonDefaultWorkspace();
              }
          }
          
          public InvertableRunnable getInverse() {
              return new SetValuesAtDoer(iVariable, iLHS, iRHS, iUndoManager, iKey, iObserver,
                                         iRowStart, iRowEnd, iColumnStart, iColumnEnd);
          }
      }
  

    /**
     * On failure it drops all pending edits, then forwards the result to the supplied observer,
     * and to iDoer when one is set.
     */
    private class RefreshOnErrorCO implements CompletionObserver{
        private CompletionObserver iSupplied;
        private CompletionObserver iDoer = null;

        RefreshOnErrorCO(CompletionObserver suppliedObserver){ 
            iSupplied = suppliedObserver;
        }
        
        public void completed(int exitSuccess, Object exitData) {        
            if (Matlab.getExecutionStatus(exitSuccess) != 0) {
                // Replacing the whole map discards pending edits in every column, not only those
                // of this assignment, so lookups fall back to real data.
                fTempColumns = new Hashtable<Integer, Map<Integer, String>>();
            }
            iSupplied.completed(exitSuccess, exitData);
            if (iDoer != null)
                iDoer.completed(exitSuccess, exitData);
        }
    } 
    
    /**
     * Records an edited value until MATLAB confirms the assignment.
     */
    private void setTempValueAt(Object data, int rowOffset, int colOffset){
        // Column maps are created on first use. A later edit to the same cell overwrites the
        // earlier text.
        Map<Integer, String> columnData;
        if (fTempColumns.containsKey(colOffset)){
            columnData = fTempColumns.get(colOffset);
        }
        else{
            columnData = new Hashtable<Integer, String>();
        	fTempColumns.put(colOffset, columnData);
        }
        columnData.put(rowOffset, data.toString());
    }
   

    /**
     * Payloads are checked in a fixed order, and a null formatter falls back to each payload's
     * toString. Cell array, string-class and tabular payloads, and empty sections, reach
     * Object.toString at the end.
     */
    public String format(Formatter nf, boolean addBlankSpaces)
    {    
        if (fComplexScalar != null){
            return nf == null ? fComplexScalar.toString() : nf.format(fComplexScalar);
        }

        if (fComplexArray != null){
            // An empty complex array gives "" only when addBlankSpaces is false.
            if (addBlankSpaces || !fComplexArray.isEmpty())
                return nf == null ? fComplexArray.toString() : nf.format(fComplexArray);
            else
                return "";
        }
        
        if (fBooleans != null) {
            if (nf != null)
                return nf.format(fBooleans);
            // A 1x1 matrix prints as "true" or "false". Larger matrices without a formatter fall
            // to the array's default toString.
            if (fBooleans.length == 1 && fBooleans[0].length == 1)
                return String.valueOf(fBooleans[0][0]);
            return fBooleans.toString();
        }

        if (fString != null){
            if (fUITableUsage == true)
                return fString;
            else
                return '\'' + StringUtils.quoteSingleQuotes(fString) + '\'';
        }
        
        if (fROValue != null){
            return fROValue.toString();
        }
        
        if (fFHValue != null){
            return fFHValue.toString();
        }

        if(fStrings!=null){
             if(fStrings.length != 0 && fStrings[0] != null){
                 // For example, 3 rows of length 2 give "3x2 cell". No rows, or a null first row,
                 // give "0x0 cell".
                 return fStrings.length + "x" + fStrings[0].length + " cell";
             }
             else{
                return "0x0 cell";
            }
        }
            
        return super.toString();
    }
    
    public String format(Formatter nf)
    { 
        // Keeps blank-space output, so an empty complex array is formatted rather than turned into
        // "".
        return format(nf, true); 
    }
    
    public String toString(){
        // Uses no formatter, so numbers come from each payload's own toString.
        return format(null, true);
    }
    
}
