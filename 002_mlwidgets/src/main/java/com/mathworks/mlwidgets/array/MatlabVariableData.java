/*
 * Tracks the type, size and status of one named MATLAB variable as a Swing table model. It also
 * writes single edits back as MATLAB commands. The constructor registers with ArrayLooper and
 * requests a reference. ArrayLooper later calls gotRef, which checks the type code and dimensions,
 * sets the status and table size, and queues table events on the event thread. gotInterest asks
 * for a new reference, and cleanup unregisters the object. Element values are never read back
 * here, since getValueAt always returns null.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.util.StringUtils;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public final class MatlabVariableData extends AbstractTableModel 
{
    static final int FORMAT_SHORT = 0;
    static final int FORMAT_SHORT_E = 1;
    static final int FORMAT_SHORT_G = 2;
    static final int FORMAT_LONG = 3;
    static final int FORMAT_LONG_E = 4;
    static final int FORMAT_LONG_G = 5;
    static final int FORMAT_HEX = 6;
    static final int FORMAT_BANK = 7;
    static final int FORMAT_PLUS = 8;
    static final int FORMAT_RATIONAL = 9;
    static final int NUM_FORMATS = 10;
    
    static final int STATUS_INIT = 0;
    static final int STATUS_OK = 1;
    static final int STATUS_UNSUPPORTED = 3;
    static final int STATUS_TOO_LARGE = 4;
    static final int STATUS_OUT_OF_SCOPE = 5;
    static final int STATUS_ERROR = 6;
    static final int STATUS_EMPTY = 7;
    static final int STATUS_NOT_2D = 8;
    
    /**
     * 512*1024 = 524288 elements. gotRef checks this limit only for type code 1.
     */
    public final static int MAX_ELEMENTS = 512*1024;
    public final static int MAX_LENGTH = 64  *1024;

    private String fName;
    private int fType;
    /**
     * These fields are volatile so that writes made in gotRef and badStatus are visible to other
     * threads that read the table size.
     */
    private volatile int fWidth;
    private volatile int fHeight;
    /**
     * These hold the variable's own dimensions as last reported. They are kept even when a bad
     * status sets the table size to zero, and gotRef compares them to detect a resize.
     */
    private int fVarWidth;
    private int fVarHeight;
    private int fStatus;
    private Matlab fMatlab;
    
    /**
     * Construct a MatlabVariableData.
     *
     * @param pVarName name of variable to be inspected.
     */
    MatlabVariableData(String pVarName) {
        fName = pVarName;
        // initialize must run before registerInterests, because registering requests a refresh
        // right away using fName.
        initialize();
        registerInterests();
    }

    /**
     * Initialize internal state.
     */ 
    private void initialize() {
        fType = 0;
        fWidth = 0;
        fHeight = 0;
        fVarWidth = 0;
        fVarHeight = 0;
        fStatus = STATUS_INIT;
        fMatlab = new Matlab();
    }

    /**
     * Register with the array looper and request the
     * variable's data.
     */
    private void registerInterests() {
        ArrayLooper.register(this);
        refresh();  
    }

    /**
     * Unregister from eventing.
     */
    private void unregisterInterests() {
        ArrayLooper.unregister(this);
    }

    /**
     * Get rid of array looper references.
     */
    void cleanup() {
        unregisterInterests();
    }
    
    int getType() {
        return fType;
    }
    
    String getVariableName() {
        return fName;
    }
    
    /**
     * Element values are not provided; always returns null.
     */
    public Object getValueAt(int pRow, int pCol) {
        return null;
    }
    
    // Sets the value of array element at row,col to
    // the specified MATLAB expression.
    private void setData(int pRow, int pCol, Object pExpr) {
        // Values that are not Strings are ignored, and no command is sent.
        if (!(pExpr instanceof String)) return;
        String cmd = null;
        switch (fType) {
            case 1:
                // Type 1 uses brace indexing with one-based indexes and passes the text as a
                // quoted literal. For example, row 0, column 2 with text abc on variable c gives
                // c{1,3} = 'abc';
                cmd = fName + '{' + (pRow+1) + ',' + (pCol+1) + "} = '" + StringUtils.quoteSingleQuotes((String)pExpr) + "';";
                break;		
            case 3:
            case 6:
            case 7:  
            case 8:
            case 9: 
            case 10:
            case 11: 
            case 12:
            case 13: 
            case 14:
            case 15:
                // These types insert the expression unquoted, and an empty string produces no
                // command. For example, row 1, column 0 with 5 on variable x gives x(2,1) = 5;
                if (!pExpr.equals("")) {	 
                    cmd = fName + '(' + (pRow+1) + ',' + (pCol+1) + ") = " + pExpr + ';';					
                }
                break;
            case 4:
                // Type 4 replaces the whole variable with the quoted text, whatever the row and
                // column.
                cmd = fName + " = '" + StringUtils.quoteSingleQuotes((String)pExpr) + "';";
                break;	
            default:
        }
        if (cmd != null) {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1, cmd); 
            }
            fMatlab.eval(cmd, ArrayDialog.getErrorDialogCompletionObserver(new CompletionObserver() {	
                public void completed(int execstatus, Object result)
                { 
                    // If the eval did not complete cleanly, refresh the array
                    // in order to restore the correct value.
                    if (Matlab.getExecutionStatus(execstatus) != 0) {
                        // A refresh happens only when the eval reports a nonzero execution status.
                        // A successful edit therefore gets no refresh from here.
                        refresh();
                    }
                }
            }));
        } 
    }

    public void setValueAt(Object pExpr, int pRow, int pCol) {
        setData(pRow, pCol, pExpr);
    }
    
    /**
     * Returns the width of the array.
     */
    public int getColumnCount() {
        return fWidth;
    }
  
    int getVarWidth() {
        return fVarWidth;
    }

    /**
     * Returns the height of the array.
     */
    public int getRowCount() {
        return fHeight;
    }  
    
    int getVarHeight() {
        return fVarHeight;
    }
    
    /**
     * Request new data via Matlab.
     */
    private void refresh() {
        ArrayLooper.getRef(this, fName);
    }

    /**
     * Returned as a result of sending a refresh command (see refresh()). Table
     * events are posted to the EDT.
     */
    void gotRef(MLArrayRef pRef) {
        boolean modelEvent = true;
        // The previous variable dimensions are saved so a resize can be detected. They are then
        // reset so that a null reference leaves them at zero.
        int prevWidth = fVarWidth;
        int prevHeight = fVarHeight;
        fVarWidth = 0;
        fVarHeight = 0;
        if (pRef != null) {
            fType = pRef.getType();
            fVarWidth = pRef.getN();
            fVarHeight = pRef.getM();
            boolean resized = (fVarHeight != prevHeight) || (fVarWidth != prevWidth);
            // Sparse references are rejected as unsupported whatever their type code.
            if (pRef.isSparse()) {
                badStatus(STATUS_UNSUPPORTED);
            } else {
                switch (fType) {
                    case 1:
                    case 3:
                    case 6: 
                    case 7: 
                    case 8: 
                    case 9:
                    case 10: 
                    case 11:
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15:
                        if (pRef.getNDimensions() != 2) {
                            badStatus(STATUS_NOT_2D);
                        } else {
                            boolean max = true;
                            // The element count decides between an empty status and the size
                            // limit. For example, a 1024x513 type 1 variable has 525312 elements,
                            // which is over 524288, so it gets STATUS_TOO_LARGE.
                            int els = pRef.getM()*pRef.getN();
                            if (els == 0) {
                                max = false;
                                badStatus(STATUS_EMPTY);
                            } else {
                                if (fType == 1 && els > MAX_ELEMENTS) {
                                    max = false;
                                    badStatus(STATUS_TOO_LARGE);
                                }
                            }
                            if (max) {
                                fStatus = STATUS_OK;
                                fWidth = pRef.getN();
                                fHeight = pRef.getM();
                            }
                        }
                        break;
                    case 2:
                        // Type 2 is marked OK without setting a table size. gotData then sets its
                        // status to STATUS_ERROR, which makes the size zero.
                        fStatus = STATUS_OK;
                        break;
                    case 4:
                        if (pRef.getNDimensions() != 2) {
                            badStatus(STATUS_NOT_2D);
                        } else if (pRef.getM() != 1) {
                            badStatus(STATUS_UNSUPPORTED);
                        } else {
                            fStatus = STATUS_OK;
                            fWidth = 1;
                            fHeight = 1;
                        }
                        break; 
                    default:
                        badStatus(STATUS_UNSUPPORTED);
                }
                if (fStatus == STATUS_OK) {
                    // On the OK path only gotData queues an event, and that event is a data change
                    // even when the dimensions changed.
                    modelEvent = false;
                    gotData();
                    pRef.dispose();
                } else {
                    // The reference is released on failure here; on success it is released
                    // after gotData.
                    pRef.dispose();
                }
            }
            // On the other paths, a change in the variable's dimensions sends a structure change,
            // and otherwise a data change is sent.
            if (modelEvent) {
                if (resized) {
                    fireTableStructureChangedAsync();
                } else {
                    fireTableDataChangedAsync();
                }
            }
        } else {
            // A null reference sets the status to unsupported and queues no table event.
            badStatus(STATUS_UNSUPPORTED);
        }
    }

    /**
     * Validate the data type.
     */
    private void gotData() {
        // Only type 1 keeps STATUS_OK. Type 4 becomes unsupported, and every other type becomes
        // STATUS_ERROR. In each case the table size is zeroed before the data-changed event is
        // queued.
        if (fType != 1) {
            if (fType == 4) {
                badStatus(STATUS_UNSUPPORTED);
            } else {
                badStatus(STATUS_ERROR);
            }
        }
        fireTableDataChangedAsync();
    }

    /**
     * Used for modifying the table structure from the EDT.
     */
    private void fireTableStructureChangedAsync() {
        // invokeLater delivers the event to listeners on the Swing event thread, whatever thread
        // gotRef runs on.
        SwingUtilities.invokeLater(new FireTableEventAsync(FireTableEventAsync.STRUCTURE_CHANGED));
    }

    /**
     * Used for modifying data from the EDT.
     */
    private void fireTableDataChangedAsync() {
        SwingUtilities.invokeLater(new FireTableEventAsync(FireTableEventAsync.DATA_CHANGED));
    }
  
    /**
     * Used to dispatch model changes to the EDT.
     */
    private class FireTableEventAsync implements Runnable {
        public static final int STRUCTURE_CHANGED = 0;
        public static final int DATA_CHANGED = 1;
        /**
         * Type of update to dispatch.
         */
        private int lType = -1;
        FireTableEventAsync(int pType) {
            lType = pType;
        }
        public void run() {
            // A type that is neither constant fires nothing.
            switch (lType) {
                case STRUCTURE_CHANGED : fireTableStructureChanged(); break;
                case DATA_CHANGED:       fireTableDataChanged();      break;
                default:                 break;
            }
        }
    }   
   
    /**
     * Interest manager callback.
     */
     void gotInterest(int pType) {	
         // Integer.MIN_VALUE forces a refresh. Any other interest refreshes unless the status is
         // STATUS_OUT_OF_SCOPE.
         if (pType == Integer.MIN_VALUE || (fStatus != STATUS_OUT_OF_SCOPE)) {
             refresh();
         }
     }

    /**
     * Each bad status sets the array size to zero.
     */
    private void badStatus(int pStatus) {
        // The variable dimensions in fVarWidth and fVarHeight are left unchanged, so the next
        // gotRef can still detect a resize.
        fStatus = pStatus;
        fWidth = 0;
        fHeight = 0;
    }
}
