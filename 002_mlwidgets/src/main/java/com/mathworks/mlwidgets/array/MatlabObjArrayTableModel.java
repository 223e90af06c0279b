package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IBlockValueSetter;

public class MatlabObjArrayTableModel extends AbstractMatlabObjectTableModel 
        implements IBlockValueSetter
{
    public MatlabObjArrayTableModel(String pVarName) {
        this(pVarName, true);
    }
    
    public MatlabObjArrayTableModel(String pVarName, boolean pRefreshEnabled) {
        super(pVarName, pRefreshEnabled);
    }
  
    // Sets the value of Table element at row,col to
    // the specified MATLAB expression.
    public void setValueAt(Object pExpr, int pRow, int pCol) {
        setValueAt(pExpr, pRow, pCol, 0);
    }
    
    public void setValuesAt(final Object[][] pValues, final int pRow, final int pCol) {
        // Nothing is assigned when the block is empty. The first row's length sets the width for
        // every row.
        if (pValues.length > 0 && pValues[0].length > 0) {
            InvertableRunnable setter = new SVsADoer(pValues, pRow, pCol, WorkspaceUndoManager.getNewKey(fUndoManager));
            setter.run();
        } 
    }
    
    private abstract static class SVsACommandRunnable implements InvertableRunnable { 
        protected Object[][] lValues;
        protected int lRow, lColumn;
        protected WorkspaceUndoManager.UndoKey lKey;

        SVsACommandRunnable(final Object[][] pValues, final int pRow, final int pColumn, final WorkspaceUndoManager.UndoKey pKey) {
            lValues = pValues;
            lRow = pRow;
            lColumn = pColumn;
            lKey = pKey;                       
        }
    } 
    
    private class SVsADoer extends SVsACommandRunnable {           
        SVsADoer(final Object[][] pValues, final int pRow, final int pColumn, final WorkspaceUndoManager.UndoKey pKey) {
            super(pValues, pRow, pColumn, pKey);
        }
    
        // Grows the array to the pasted block's far corner, then assigns
        // each element that differs from the current value individually.
        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1, "multiple values, " + lRow + ", " + lColumn);
            }
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }
            final int height = lValues.length;
            final int width = lValues[0].length;          
            // The current value is stored under the undo key first, so undo can bring it back.
            // Assigning 0 to the far corner then grows the array to fit the block. For example, a
            // 2x2 block at (3,1) writes element (5,3) = 0, with one-based indexes.
            StringBuilder cmdBuffer = new StringBuilder(WorkspaceUndoManager.UndoKey.getStorageString(lKey, getVariableName()) +
                    constructIndexingExpression(lRow+height-1+1, lColumn+width-1+1) + " = 0;");
            int rowi, coli;
            Object value;

            for (rowi = 0; rowi < height; rowi++) {            
                for (coli = 0; coli < width; coli++) {   
                    value = lValues[rowi][coli];          
                    // Cells that equal the current value are skipped. The corner cell is always
                    // assigned, since it was set to 0 above. A null value throws here.
                    if ((rowi == height-1 && coli == width-1) || !(value.equals(getValueAt(lRow+rowi, lColumn+coli)))) {
                        // The value is appended verbatim, so it must be a valid MATLAB expression.
                        cmdBuffer.append(constructIndexingExpression(lRow+rowi+1, lColumn+coli+1)).append(" = ").append(value).append("; ");
                    }
                }
            }
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 2, cmdBuffer.toString());
            }
            fMatlab.eval(cmdBuffer.toString(), getRefreshErrorDialogCO(new DoerCompletionObserver(this, fUndoManager)));
        }

        
        public InvertableRunnable getInverse() {
            return new SVsAUndoer(lValues, lRow, lColumn, lKey);
        }    
    }
    
    private class SVsAUndoer extends SVsACommandRunnable {
      
        SVsAUndoer(final Object[][] pValues, final int pRow, final int pColumn, final WorkspaceUndoManager.UndoKey pKey) {
          super(pValues, pRow, pColumn, pKey);          
        }
          
        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 2, "multiple values, " + lRow + ", " + lColumn);
            }
            if (fUndoManager != null) {
                fUndoManager.receiveNextUndoableEdit();
            }                          
            // Undo restores the whole variable saved under lKey, including any growth caused by
            // the corner assignment.
            fMatlab.eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(lKey, getVariableName()), new UndoerCompletionObserver(fUndoManager));           
        }        
        
        public InvertableRunnable getInverse() {
            return new SVsADoer(lValues, lRow, lColumn, lKey);
        }
    }

    /**
     * Object arrays use parentheses for indexing and [] for the empty value, unlike cell arrays,
     * which use braces.
     */
    protected String getEmptyValueConstructor() { return "[]"; }
    
    protected String getIndexingOpenToken() { return "("; }
    protected String getIndexingCloseToken() { return ")"; }
}
