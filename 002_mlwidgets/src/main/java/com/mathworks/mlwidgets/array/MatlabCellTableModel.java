/*
 * Exposes a MATLAB cell array variable as an editable table. Single-cell edits pass a mode flag of
 * 0 or 1 to the superclass's four-argument setValueAt. A block paste builds one MATLAB assignment
 * string and evaluates it. The assignment sends the pasted values through arrayviewfunc into the
 * indexed range, after the undo key's storage string. The doer and undoer classes share one set of
 * arguments and one undo key, and each builds the other through getInverse. This lets a paste be
 * replayed and reverted.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.IMixedTypeDataHandler;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

public class MatlabCellTableModel extends AbstractMatlabObjectTableModel implements IMixedTypeDataHandler {
    
    public MatlabCellTableModel(String pVarName) {
        this(pVarName, true);
    }
    
    public MatlabCellTableModel(String pVarName, boolean pRefreshEnabled) {
        super(pVarName, pRefreshEnabled);
    }
  
    // Sets the value of Table element at row,col to
    // the specified MATLAB expression.
    public void setValueAt(Object pExpr, int pRow, int pCol) {
        // Plain edits use mode 0. setMixedTypeValueAt below uses mode 1 for the same position.
        setValueAt(pExpr, pRow, pCol, 0);
    }
    
    /**
     * Assigns the value to the mixed-type data variable at the given row and
     * column.
     *
     * @param value the value to assign.
     * @param rowIndex the row index.
     * @param colIndex the column index.
     */
    public void setMixedTypeValueAt( Object value, int rowIndex, int colIndex ) {
        setValueAt(value, rowIndex, colIndex, 1);
    }
    
    public void setValuesAt(Object[][] pValues, int pRow, int pCol) {
        // The alert text depends on the platform. Platforms that are neither Windows nor Mac get
        // the tabbed-incompatibility message, and the others get the Excel one. The paste menu
        // label, with its ampersand removed, is filled into that message. Raw cell text is passed
        // through unquoted.
        setValuesAt(pValues, pRow, pCol, "assignmentPassthrough", false, ArrayUtils.getResource(!PlatformInfo.isWindows() && !PlatformInfo.isMacintosh() 
                                                                                                             ? "cell.alert.PasteGeneralIncompatabilityTabbed" : "cell.alert.PasteGeneralIncompatabilityExcel",
                                                                                                             MJUtilities.exciseAmpersand(SpreadsheetUtils.getPasteDataMenuResource())));
    }

    public void setMixedTypeValuesAt(Object[][] values, int rowIndex, int colIndex) {
        // Mixed-type pastes use the createSpreadsheetValues mode and quote each cell's text, so
        // every cell reaches MATLAB as a string literal.
        setValuesAt(values, rowIndex, colIndex, "createSpreadsheetValues", true, ArrayUtils.getResource("cell.alert.PasteGeneralIncompatability"));
    }
    
    private void setValuesAt(final Object[][] pValues, final int pRow, final int pCol, final String pType, final boolean pQuotify, final String pErrorMessage) {
        // An empty block, or one whose first row is empty, does nothing. The width comes from the
        // first row, so every row is expected to be at least that long.
        if (pValues.length > 0 && pValues[0].length > 0) {
            // Each paste gets a fresh undo key from the undo manager, and the doer is run at once
            // on the calling thread.
            InvertableRunnable setter = new SVsADoer(pValues, pRow, pCol, pType, pQuotify, pErrorMessage, WorkspaceUndoManager.getNewKey(fUndoManager));            
            setter.run();
        } 
    }
    
    /**
     * Holds the arguments shared by the doer and the undoer, so getInverse can rebuild the
     * opposite command with the same values and the same undo key.
     */
    private abstract static class SVsACommandRunnable implements InvertableRunnable {
        protected Object[][] lValues;
        protected int lRow, lColumn;
        protected String lType, lErrorMessage;
        protected boolean lQuotify;
        protected WorkspaceUndoManager.UndoKey lKey;
        
        SVsACommandRunnable(final Object[][] pValues, final int pRow, final int pColumn, final String pType, final boolean pQuotify, final String pErrorMessage, final WorkspaceUndoManager.UndoKey pKey) {
            lValues = pValues;
            lRow = pRow;
            lColumn = pColumn;
            lType = pType;
            lQuotify = pQuotify;
            lErrorMessage = pErrorMessage;
            lKey = pKey;
        }
    }
    
    private class SVsADoer extends SVsACommandRunnable {          
        SVsADoer(final Object[][] pValues, final int pRow, final int pColumn, final String pType, final boolean pQuotify, final String pErrorMessage, final WorkspaceUndoManager.UndoKey pKey) {
            super(pValues, pRow, pColumn, pType, pQuotify, pErrorMessage, pKey);
        }
    
        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1, "multiple values, " + lRow + ", " + lColumn + ", " + lType + ", " + lQuotify + ", " + lErrorMessage);
            }
            // Without an undo manager the edit is still applied, only not announced for undo.
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            StringBuilder arrayCmd;
            final int height = lValues.length;
            final int width = lValues[0].length; 
            // Builds the right-hand side. For example, with type assignmentPassthrough, no quoting
            // and values {{"1",""},{"x","2"}}, the loops give:
            // arrayviewfunc('assignmentPassthrough', {1, [], ; x, 2, ; });
            arrayCmd = new StringBuilder("arrayviewfunc('" + lType + "', " + getIndexingOpenToken());
            String elem;
            for (int rowi = 0; rowi < height; rowi++) {            
                for (int coli = 0; coli < width; coli++) {             
                    // toString is called on every element, so no element may be null.
                    elem = lValues[rowi][coli].toString();
                    // Cells that are empty or whitespace-only become [] instead of their text.
                    if (!(elem.trim().length() == 0)) {
                        if (lQuotify) {
                            // Quoted mode wraps the text in single quotes after passing it through
                            // StringUtils.quoteSingleQuotes.
                            arrayCmd.append('\'').append(StringUtils.quoteSingleQuotes(elem)).append('\'');
                        } else {
                            arrayCmd.append(elem);
                        }
                    } else {
                        arrayCmd.append("[]");
                    }
                    arrayCmd.append(", ");
                }
                arrayCmd.append("; ");
            }           
            arrayCmd.append(getIndexingCloseToken()).append(");");
            // The target range uses one-based, inclusive bounds. For example, a 2x3 block pasted
            // at row 0, column 1 gives rows 1 to 2 and columns 2 to 4.
            StringBuilder ssCmd = constructIndexingExpression(lRow+1, lRow+height, lColumn+1, lColumn+width, "(", ")");     
            ssCmd.append(" = ").append(arrayCmd).append(';');
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 3, ssCmd.toString());
            }
            // The storage string for the undo key is put in front of the assignment, so both run
            // in one eval with the storage part first. The completion observer receives the error
            // message for the refresh error dialog.
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName())+ssCmd.toString(), 
                         getRefreshErrorDialogCO(lErrorMessage, new DoerCompletionObserver(this, fUndoManager))); 
        }
        
        public InvertableRunnable getInverse() {
            return new SVsAUndoer(lValues, lRow, lColumn, lType, lQuotify, lErrorMessage, lKey);
        }    
    }
    
    private class SVsAUndoer extends SVsACommandRunnable {
      
        SVsAUndoer(final Object[][] pValues, final int pRow, final int pColumn, final String pType, final boolean pQuotify, final String pErrorMessage, final WorkspaceUndoManager.UndoKey pKey) {
          super(pValues, pRow, pColumn, pType, pQuotify, pErrorMessage, pKey);
        }
          
        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 2, "multiple values, " + lRow + ", " + lColumn + ", " + lType + ", " + lQuotify + ", " + lErrorMessage);
            }
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            // Undo evaluates only the key's retrieve-and-clear string for this variable. It does
            // not use the stored values or the range.
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(lKey, getVariableName()), new UndoerCompletionObserver(fUndoManager));           
        }           
        
        public InvertableRunnable getInverse() {
            return new SVsADoer(lValues, lRow, lColumn, lType, lQuotify, lErrorMessage, lKey);
        }
    }

    /**
     * The tokens below are braces, so both the indexing and the arrayviewfunc argument list are
     * built as cell syntax.
     */
    protected String getEmptyValueConstructor() { return "{[]}"; }
    
    protected String getIndexingOpenToken() { return "{"; }
    protected String getIndexingCloseToken() { return "}"; }
}
