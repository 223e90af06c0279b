package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractPrintSelectionAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>A specialized, type = abstract SpreadsheetTable that takes an AbstractMatlabTableModel as its model object.
 * This class provides common features, such as printing and saving functionality, to all types of
 * MatlabTable.</p> 
 * 
 * <p>It hands off its save and print actions immediately to ArrayUtils.getSaveAction and PrintAction, so that much of the common functionality
 * does not have to be repeated in AbstractMatlabTable extenders.</p>
 * 
 * <p>Package private intentionally.</p>
 *  
 */
abstract class AbstractMatlabTable extends SpreadsheetTable implements ISaveOpProvider, IPrintingOpProvider, EditableValue, UpdatableData {

    private MJAbstractAction fSaveAction = null;
    private PrintAction fPrintAction = null;
    protected AbstractMatlabTableModel fAMTM;

    protected AbstractMatlabTable(AbstractMatlabTableModel model) {
        super(model);
        fAMTM = model;
        // Scheme 0 is applied before actions are created so they pick up the table's initial
        // state.
        setScheme(0);
        fSaveAction = ArrayUtils.getSaveAction(model.getVariableName(), this);
        fPrintAction = new PrintAction();
        // Registering in the input map gives the save and print actions their keystrokes on this
        // table.
        registerWithInputMap(fSaveAction);
        registerWithInputMap(fPrintAction);
    }
    
    String getVariableName() {
        return fAMTM.getVariableName();
    }
    
    public Action getSaveAction() {
        return fSaveAction;
    }
    
    /**
     * Return a page setup action.
     * @return the Action
     */
    public Action getPageSetupAction() {
        // A fresh page setup action is built on every call, unlike the save and print actions kept
        // in fields.
        Action action = new AbstractPageSetupAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                AbstractMatlabTable.this.pageSetup();
            }
        };
        action.setEnabled(true);
        return action;

    }
    
    protected void pageSetup() {
        ArrayPrinter.pageSetup();
    } 
    
    protected void printCustom() {
        final String varName = this.getVariableName();
        ArrayPrinter.print(this, varName);
    }
    
    protected void printSelection() {
        ArrayPrinter.printSelection(this, getVariableName());
    }
    
    /**
     * To properly override behavior from AbstractAction
     */
    private class PrintAction extends AbstractPrintAction {
        
        PrintAction() {
            setEnabled(true);
        }
      
        public void actionPerformed(java.awt.event.ActionEvent e) {
            printCustom();
        }
        
    }
    
    public Action getPrintAction() {
        return fPrintAction;
    }
    
    public Action getPrintSelectionAction() {
        Action action = new AbstractPrintSelectionAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                printSelection();
            }
        };
        action.setEnabled(true);
        return action;
    }

    /**
     * Telling a MatlabTable to updateData delegates to the model's updateData.
     */
    public void updateData() {
        fAMTM.updateData();
    }
    
    /**
     * Used for copying arrays from the workspace window.
     * @param id identifies the variable or expression to copy
     */
    protected void populateClipboardFromIdentifier(VariableIdentifier id) {
        // Copying starts only when the identifier names a variable or an expression; otherwise the
        // cursor is left as it is.
        if (id.getVariable() != null || id.getExpression() != null ) {
            // The cursor in use before the copy is kept so the listener can put it back.
            Cursor oldCursor = getCursor();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The wait cursor stays until the listener gets its change event; if none arrives it
            // is never restored.
            RefreshableVariableLiteral.populateClipboardFromIdentifier(id, new CopyChangeListener(oldCursor));
        }
    }
    
    private class CopyChangeListener implements ChangeListener {

        private Cursor lCursor;

        CopyChangeListener(Cursor cursor) {
            lCursor = cursor;
        }

        public void stateChanged(ChangeEvent e) {
            // Restores the cursor saved before the copy began, not a default cursor.
            AbstractMatlabTable.this.setCursor(lCursor);
        }

    }
    
}
