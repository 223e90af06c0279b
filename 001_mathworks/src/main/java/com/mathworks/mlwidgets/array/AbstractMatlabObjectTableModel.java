/*
 * Models a table over a live MATLAB variable and turns cell opens and edits into MATLAB
 * evaluations. Opening a cell builds a one-based indexing expression. The expression goes to an
 * optional listener, or else the variable is opened in the default or its own workspace. An edit
 * runs SetValueAtDoer, which records an undo step, saves the old value under an undo key and
 * assigns the new one. The default workspace takes evaluated strings, other workspaces a call to
 * arrayviewfunc. Doer and undoer build each other through getInverse with the same fields and key,
 * so undo and redo alternate over one stored value.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLArrayEditorServices;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Abstract class for any Table Model backed by a real live Array.
 */
public abstract class AbstractMatlabObjectTableModel extends AbstractMatlabTableModel {

    /**
     * When set, openCellAt hands the indexing expression to this listener and opens nothing
     * itself.
     */
    private ActionListener fOpenActionListener;
    
    /**
     * Null by default. Only the double-quoted default-workspace edit path passes it to the error
     * dialog.
     */
    String iCustomErrorMessage = null;
    
    AbstractMatlabObjectTableModel(WorkspaceVariable variable,
            boolean suppress_immutability_errors) {
        // Wraps the variable in a new ValueTableModel before the main constructor runs.
        this(new ValueTableModel(variable), variable, suppress_immutability_errors);
    }
    
    public AbstractMatlabObjectTableModel(ValueTableModel valueTableModel,
            WorkspaceVariable variable,
            boolean suppress_immutability_errors) {
        super(valueTableModel, variable, suppress_immutability_errors);
        // The model's name comes from getWorkspaceVariableNameTemp, not getVariableName.
        setVariableName(variable.getWorkspaceVariableNameTemp());
    }
    
    /**
     * Sets the openActionListener
     */
    public void setOpenActionListener(ActionListener listener) {
        this.fOpenActionListener = listener;
    }


    //==================================================================
    //
    //  Utility functions
    //
    //==================================================================

    private void openCellDefaultWorkspace(String command) {
        // The expression is used twice, once as a quoted label and once as the value. For an
        // expression E the command is openvar('E',E);, and failures are shown through the error
        // dialog observer.
        getUserActionMCR().eval("openvar('" + command + "'," + command + ");", 
        								ArrayDialog.getErrorDialogCompletionObserver());
	}

    /**
     * Opens the value indicated by <code>expr</code> in the workspace of this model's variable.
     * @param expr the expression to open
     */
    private void openCellNonDefaultWorkspace(String expr) {
        // Opening is deferred and tied to the variable's workspace id instead of evaluating
        // openvar.
        MLArrayEditorServices.openVariableLater(new WorkspaceVariable(expr, 
                getVariable().getWorkspaceID()));
    }

    /*
     * Opens the value at the given zero-based row and column, or passes its
     * indexing expression to the open action listener if one is set.
     */
    public void openCellAt(int row, int col) {
        // Converts zero-based table indices to one-based MATLAB ones, so openCellAt(0,1) builds
        // the expression for row 1, column 2.
        StringBuilder iAtString = constructIndexingExpression(row+1, col+1);

        // Logging:
        if (ArrayUtils.isLogging()) {
            ArrayUtils.log(this.getClass(), 1, iAtString.toString());
        }
        if (fOpenActionListener == null) {
            if (this.getVariable().isDefaultWorkspace()) {
                openCellDefaultWorkspace(iAtString.toString());
            } else {
                openCellNonDefaultWorkspace(iAtString.toString());
            }
        } else {
            // The event's source is this model and its command string is the indexing expression.
            fOpenActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, iAtString.toString()));
        }
    }

    protected void setValueAt(Object value, int row, int col, int quoteStyle) {
        // Does nothing when the value equals the current cell value or MATLAB is not available.
        // value must be non-null, since equals is called on it. Each edit takes a new undo key.
        if (!(value.equals(getValueAt(row, col))) && Matlab.isMatlabAvailable()) {
            new SetValueAtDoer (getUserActionMCR(), getVariable(), value, row, col, quoteStyle, WorkspaceUndoManager.getNewKey(fUndoManager)).run();
        }
    }
    
    protected void setCustomMessage(String message) {
        iCustomErrorMessage = message;
    }


    //==================================================================
    //
    //  Inner Classes
    //
    //==================================================================


    /**
     *  Classes SetValueAtRunnable, SetValueAtDoer, SetValueAtUndoer
     *  
     *  -------------------------------------
     **/
    private static abstract class SetValueAtRunnable implements InvertableRunnable {
        
        /**
         * Shared state for doer and undoer. iRow and iColumn are zero-based, iStyle selects the
         * quoting rule, and iKey names where the old value is stored.
         */
        protected MatlabMCR iMatlabMCR;
        protected WorkspaceVariable iVariable;
        protected Object iValue;
        protected int iRow;
        protected int iColumn;
        protected int iStyle;
        protected WorkspaceUndoManager.UndoKey iKey;
        
        SetValueAtRunnable(MatlabMCR matlabMCR,
                WorkspaceVariable variable, 
                Object value,
                int row, int col, 
                int style, 
                WorkspaceUndoManager.UndoKey key) {
            iMatlabMCR = matlabMCR;
            iVariable = variable;
            iValue = value;
            iRow = row;
            iColumn = col;
            iStyle = style;
            iKey = key;
        }
    }
    
    private class SetValueAtDoer extends SetValueAtRunnable {
        SetValueAtDoer(MatlabMCR matlabMCR,
                WorkspaceVariable variable, 
                Object value, 
                int row, int col, 
                int style, 
                WorkspaceUndoManager.UndoKey key) {
            super (matlabMCR, variable, value, row, col, style, key);
        }
        
        private void runDefaultWorkspace(String value, boolean isBlank, String iAtString) {
            String storeOldString;
            // ----------------------------------------------------------
            // With single quoting, first try to evaluate the value, then fall back to a quoted string.
            // ----------------------------------------------------------
            if (iStyle == 1) {
                // This means that the single quoter setting is selected in the preferences
                String singleQuotedValue;
                // With style 1, blank input is wrapped in single quotes and other input is used as
                // typed. The result then goes through quoteSingleQuotes before being placed in the
                // command.
                if (isBlank) {
                    singleQuotedValue = "'" + value + "'";
                } else {
                    singleQuotedValue = value;
                }

                singleQuotedValue = StringUtils.quoteSingleQuotes(singleQuotedValue);
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(this.getClass(), 1, iAtString + ", " + singleQuotedValue);
                }
                storeOldString = WorkspaceUndoManager.UndoKey.getStorageString(iKey, iVariable.getVariableName());
                // The storage prefix saves the old value first, so undo can restore it. The
                // assignment is then tried as an expression, and if that fails the text is
                // assigned as a quoted string instead.
                iMatlabMCR.eval( storeOldString +
                        "try, eval('" +  iAtString + " = " + singleQuotedValue + ";');" +
                        " catch, " + iAtString + " = '" + singleQuotedValue + "'; end",
                        getRefreshErrorDialogCO( null,
                                new DoerCompletionObserver (this, fUndoManager) ));

            } else {

                // This means that the double quoted setting is selected.

                String doubleQuotedValue;
                // In every other style, blank input becomes [], so clearing a cell assigns an
                // empty value, and other text is assigned unevaluated.
                if (isBlank) {
                    doubleQuotedValue = "[]";
                } else {
                    doubleQuotedValue = value;
                }
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(this.getClass(), 2, iAtString + ", " + doubleQuotedValue);
                }
                storeOldString = WorkspaceUndoManager.UndoKey.getStorageString(iKey, iVariable.getVariableName());
                iMatlabMCR.eval( storeOldString + iAtString + " = " +
                        doubleQuotedValue + ';',
                        getRefreshErrorDialogCO( iCustomErrorMessage,
                                new DoerCompletionObserver (this, fUndoManager) ));

            }
        }
        
        /**
         * Ignores the single-quoting rule: blank becomes [] whatever the style. isClearRedo is
         * true only for style 0.
         */
        private void runNonDefaultWorkspace(String value, boolean isBlank, String iAtString) {
            String doubleQuotedValue;
            if (isBlank) {
                doubleQuotedValue = "[]";
            } else {
                doubleQuotedValue = value;
            }
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(), 2, iAtString + ", " + doubleQuotedValue);
            }
            boolean isClearRedo = iStyle == 0;
            // arrayviewfunc gets the variable, the key's string form, the indexing expression and
            // the value, so the store and assignment happen in the variable's own workspace.
            iMatlabMCR.feval("arrayviewfunc",
                    new Object[] {"amotmSetValueAt", iVariable, iKey.stringValue(), iAtString, doubleQuotedValue, isClearRedo}, 0,
                    ArrayDialog.getErrorDialogCompletionObserver( new DoerCompletionObserver (this, fUndoManager), true));
        }
        
        public void run() {

            // If necessary, add to the undo channel
            // ----------------------------------------------------------
            if( ArrayUtils.isLogging() )     
                ArrayUtils.log(this.getClass(), 1, iValue + ", " + iRow + ", " + iColumn + ", " + iStyle);
            // The undo step is registered before any evaluation, so the manager expects the edit
            // that the completion observer reports.
            if (fUndoManager != null)
                fUndoManager.receiveNextUndoableEdit();

            // Convert iValue to its string form.
            // ----------------------------------------------------------
            String stringValue = iValue.toString();
            // Whitespace-only input counts as blank, just like an empty string.
            boolean isBlank = (stringValue.trim().length() == 0);

            // Create the expr to be evaled.
            int displayedRow = iRow + 1;
            // The stored indices are zero-based and the expression is one-based.
            int displayedCol = iColumn + 1;
            StringBuilder iAtString = constructIndexingExpression(displayedRow, displayedCol);

            if( iVariable.isDefaultWorkspace() )
            {
                runDefaultWorkspace(stringValue, isBlank, iAtString.toString());
            }
            else
            {
                runNonDefaultWorkspace(stringValue, isBlank, iAtString.toString());
            }
        }

        /**
         * Create the inverse runnable for this specific implementation
         * @return SetValueAtUndoer
         */
        public InvertableRunnable getInverse() {
            // The undoer shares this doer's key, so it reads the very value this doer saved.
            return new SetValueAtUndoer (iMatlabMCR, iVariable, iValue, iRow, iColumn, iStyle, iKey);
        }
    }

    private class SetValueAtUndoer extends SetValueAtRunnable {
        SetValueAtUndoer(MatlabMCR matlabMCR,
                WorkspaceVariable variable, 
                Object value, 
                int row, int col, 
                int style, 
                WorkspaceUndoManager.UndoKey key) {
            super (matlabMCR, variable, value, row, col, style, key);
        }
        
        private void runDefaultWorkspace() {
            // Here, we have registered the undo action in the undo channel previously, so we
            // just need to pull out the correct action from this an send to MATLAB. 
            String retrieveOldStringScript = WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(iKey, iVariable.getVariableName());
            // Fetches the value saved under this key, restores it and clears the stored copy.
            iMatlabMCR.eval( retrieveOldStringScript,
                    new UndoerCompletionObserver (fUndoManager) );
            
        }
        
        private void runNonDefaultWorkspace() {
            // Asks arrayviewfunc to undo by key. Failures show the general paste-incompatibility
            // message.
            iMatlabMCR.feval("arrayviewfunc",
                    new Object[] {"undo", iVariable, iKey.stringValue()}, 0,
                    getRefreshErrorDialogCOForFeval(ArrayUtils.getResource("alert.PasteGeneralIncompatability"),
                    new UndoerCompletionObserver (fUndoManager)));
        }
        
        public void run() {

            // If necessary, add to the undo channel
            // ----------------------------------------------------------
            if( ArrayUtils.isLogging() )     
                ArrayUtils.log(this.getClass(), 1, iValue + ", " + iRow + ", " + iColumn + ", " + iStyle);
            // Undo also registers a step first, so the inverse can later be redone.
            if (fUndoManager != null)
                fUndoManager.receiveNextUndoableEdit();
                            
            if( iVariable.isDefaultWorkspace() ) { 
                runDefaultWorkspace();
            } else{
                runNonDefaultWorkspace();
            }
        }

        /**
         * Create the inverse runnable for this specific implementation
         * @return SetValueAtDoer
         */
        public InvertableRunnable getInverse() {
            // Rebuilding the doer with the same key makes redo save the value again before
            // reassigning.
            return new SetValueAtDoer (iMatlabMCR, iVariable, iValue, iRow, iColumn, iStyle, iKey);
        }
    }

}
