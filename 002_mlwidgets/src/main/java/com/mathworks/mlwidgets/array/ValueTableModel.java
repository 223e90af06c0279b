package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Point;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model that shows a MATLAB variable in blocks of BLOCKSIZE x BLOCKSIZE cells, fetched on
 * demand and delivered asynchronously through valueRequestCompleted.
 */
public class ValueTableModel extends AbstractTableModel implements UpdatableData, IWorkspaceUndoManagerProvider
{
    // The block size
    private static final int BLOCKSIZE = 64;

    // The maximum number of blocks to cache during scrolling
    private static final int MAX_BLOCKS = 10;

    /**
     * Null until the first block arrives, so row and column counts stay 0 until then.
     */
    private ValueMetaInfo fValueMetaInfo = null;

    // VDSSectionsHas contains value data sections that MATLAB told us about
    private Map<Point, ValueDataSection> fVDSSectionsHas;

    // VDSSectionsRequested contains a set of Points for each value
    // in the table for which the associated ValueDataSection has been requested
    private Map<Point, Point> fVDSSectionsRequested;

    private String fVariableName;
    private boolean fWindowTheData;

    /**
     * Instance of Matlab class shared by all models.
     */
    private static Matlab sMatlab = new Matlab();

    /**
     * Keyed by the recipient's identity hash, which is passed to MATLAB and handed back in
     * valueRequestCompleted; shared by every model, hence static and synchronized.
     */
    private static final Map<Integer, RVFMRecipient> sRVFMRecipients = new Hashtable<Integer, RVFMRecipient>();

    //Undo Data Stuff
    private WorkspaceUndoManager fUndoManager = null;

    static final int UNINITIALIZED_CLASS = -1;

    public ValueTableModel(String varName)
    {
        this (varName, true);
    }

    ValueTableModel(String varName, boolean determineWindowNeeds)
    {
        fVariableName = varName;
        fWindowTheData          = determineWindowNeeds;
        // Access-ordered LRU is not requested, so this evicts the oldest inserted block once more
        // than MAX_BLOCKS (10) are held; updateData later replaces it with an unbounded Hashtable.
        fVDSSectionsHas = new LinkedHashMap<Point, ValueDataSection>()
            {
                protected boolean removeEldestEntry( Map.Entry entry )
                    {
                        return size() > MAX_BLOCKS;
                    }
            };

        fVDSSectionsRequested = new Hashtable<Point, Point>();

        if ( fWindowTheData )
        {
            fUndoManager  = WorkspaceUndoManager.getUndoManager(fVariableName);
        }
        updateData();
    }

    /**
     * Maps a cell to its block key, e.g. (130, 70) gives (2, 1) with BLOCKSIZE 64; without
     * windowing every cell shares block (0, 0).
     */
    private Point getPointForIndices(int rowIndex, int columnIndex)
    {
        if ( fWindowTheData )
        {
            return new Point (rowIndex / BLOCKSIZE, columnIndex / BLOCKSIZE);
        }
        else
        {
            return new Point (0,0);
        }
    }

    private int getStartOfBlock(int index)
    {
        if ( fWindowTheData )
        {
            return (index / BLOCKSIZE) * BLOCKSIZE;
        }
        else
        {
            return 0;
        }
    }

    /**
     * With windowing, index 70 gives start 64 and end 127. The -2 without windowing becomes -1
     * after the 1-based shift in updateTableData, used by updateTableDataFull for the end of the
     * whole array.
     */
    private int getEndOfBlock(int index)
    {
        if (fWindowTheData)
        {
            return getStartOfBlock(index + BLOCKSIZE) - 1;
        }
        else
        {
            return -2;
        }
    }

    private ValueDataSection getValueDataSection(int rowIndex, int columnIndex)
    {
        Point VDSHasKey = getPointForIndices(rowIndex,columnIndex);

        ValueDataSection valueDataSection = null;
        if (fVDSSectionsHas.containsKey(VDSHasKey))
        {
            valueDataSection = (ValueDataSection) fVDSSectionsHas.get(VDSHasKey);
        }
        return valueDataSection;
    }

    /**
     * The block is stored under the key of its own start cell, so getValueDataSection finds it
     * from any cell inside it. The table refresh is posted to the event thread because this runs
     * on the MATLAB callback.
     */
    private void valueUpdated (ValueDataSection vds, ValueMetaInfo vmi)
    {
        int thisRowIndex    = vds.getStartRow();
        int thisColumnIndex = vds.getStartColumn();

        fValueMetaInfo = vmi;

        fVDSSectionsHas.put(getPointForIndices(thisRowIndex,thisColumnIndex), vds);

        // Update the UI
        SwingUtilities.invokeLater (new FTSCRunnable (FTSCRunnable.DATA_CHANGED));
    }

    @Override
    public Class getColumnClass(int column)
    {
        return String.class;
    }

    public int getColumnCount()
    {
        return (fValueMetaInfo != null) ? fValueMetaInfo.getColumnCount() : 0;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        // Index MATLAB-style.
        return Integer.toString(columnIndex + 1);
    }

    public int getRowCount()
    {
        return (fValueMetaInfo != null) ? fValueMetaInfo.getRowCount() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return getValueAt( rowIndex, columnIndex, false, null);
    }

    String getRODataForSection( int row, int column )
    {
        String returnValue = null;
        ValueDataSection valueDataSection = getValueDataSection( row, column );
        if ( valueDataSection != null)
        {
            returnValue = valueDataSection.getReadOnlyDescription();
        }
        return returnValue;
    }

    //Control formatting for the user
    protected Object getValueAt(int rowIndex, int columnIndex, boolean rawPrinting, Formatter formatter)
    {
        Object value = "";
        ValueDataSection valueDataSection = getValueDataSection( rowIndex, columnIndex);

        // A missing block returns "" for now and requests the block; the data-changed event fired
        // on arrival redraws the cell. Repeat calls are filtered by fVDSSectionsRequested.
        if (valueDataSection == null)
        {
            if (rowIndex < getRowCount() && columnIndex < getColumnCount())
            {
                updateTableData(getStartOfBlock(rowIndex),
                                getStartOfBlock(columnIndex),
                                getEndOfBlock(rowIndex),
                                getEndOfBlock(columnIndex));
            }
        }
        else if (rowIndex < getRowCount() && columnIndex < getColumnCount())
        {
            // Valid row & col, no need to update.
            value = valueDataSection.getValueAt(rowIndex, columnIndex, rawPrinting );
        }
        if (formatter != null)
        {
            value = formatter.format (value);
        }

        return value;
    }

    public int getType()
    {
        return (fValueMetaInfo == null) ? UNINITIALIZED_CLASS : fValueMetaInfo.getClassID();
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        // Comparing string forms means a value that prints the same as the current one is skipped,
        // even if its type differs.
        Object currentObject = getValueAt(row, column);
        String currentVal= currentObject == null ? "" : currentObject.toString();
        String newVal = aValue.toString();

        // If we're just overwriting it with the same thing,
        // don't bother setting the value into MATLAB. Doing
        // so would just create garbage workspace undo-s.
        if (newVal.equals(currentVal))
        {
            return;
        }

        // Send the value through the working VDS.
        Object[][] inputs = new Object[1][1];
        inputs[0][0] = aValue;
        setValuesAt(inputs, row, row, column, column);
        return;
    }

    //A wrapper to make the public interface more clear, but more importantly,
    //so the existence of the VDS can be hidden.

    public void setValuesAt(Object[][] allInputs,
                               int startRow,
                               int endRow,
                               int startColumn,
                               int endColumn)
    {
        // Every write goes through the block at (0, 0), whatever rows and columns are targeted;
        // the write is skipped if that block has not arrived yet.
        ValueDataSection workingVDS = getValueDataSection (0,0);
        if (workingVDS == null)
        {
            return;
        }


        workingVDS.setValuesAt(allInputs,
                               startRow,
                               endRow,
                               startColumn,
                               endColumn,
                               null,
                               fUndoManager,
                               new ErrorDialogCO());

        return;
    }


    /**
     * On a failed write the whole cache is reloaded so the table shows MATLAB's current value
     * instead of the rejected input.
     */
    private class ErrorDialogCO implements CompletionObserver
    {
        public void completed(int executionId, Object oResult)
        {
            int status = Matlab.getExecutionStatus(executionId);
            if (status != 0)
            {
                // There was an error. update the table data, so the user
                // knows their value wasn't changed.
                updateData();
            }
        }
    }



    /**
     * A Runnable object for firing the FireTableCall later.
     */
    private class FTSCRunnable implements Runnable
    {
        public static final int DATA_CHANGED = 1;
        public static final int STRUCTURE_CHANGED = 2;

        private int lChangeStyle;

        /**
         * A simple Runnable for firing a table change event.
         *
         * @param changeStyle       the actual callback to make
         */
        FTSCRunnable (int changeStyle)
        {
            lChangeStyle = changeStyle;
        }

        public void run()
        {
            if (lChangeStyle == DATA_CHANGED)
            {
                fireTableDataChanged();

            }
            if (lChangeStyle == STRUCTURE_CHANGED)
            {
                fireTableStructureChanged();
            }
        }
    }


    /**
     * Clears both the cache and pending requests, so a reply to an older request re-adds its block
     * and clears a key that may belong to a newer request.
     */
    public void updateData()
    {
        fVDSSectionsHas = new Hashtable<Point, ValueDataSection>();
        fVDSSectionsRequested = new Hashtable<Point, Point>();

        if (fWindowTheData)
        {
            // First update the only guaranteed block
            updateTableData(0, 0, BLOCKSIZE, BLOCKSIZE);
        }
        else
        {
            updateTableDataFull();
        }
        return;
    }

    public void updateData (int rowIndex, int columnIndex)
    {
        // Update the block which includes the specified row index & column index
        int startRow= getStartOfBlock(rowIndex);
        int startCol= getStartOfBlock(columnIndex);

        // Unlike getEndOfBlock, the end passed here is one past the block, e.g. row 70 requests 64
        // to 128, one row more than the block.
        updateTableData (startRow, startCol, startRow + BLOCKSIZE, startCol + BLOCKSIZE);
    }

    private void updateTableDataFull()
    {
        updateTableData(0, 0, getEndOfBlock(0), getEndOfBlock(0));
    }

    /**
     * Update the table data between the
     * upper-left and the lower-right, starting at
     * (0, 0).
     *
     * @param upperLeftRow      starting row
     * @param UpperLeftColumn   starting column
     * @param lowerRightRow     ending row
     * @param lowerRightColumn  ending column
     */
    public void updateTableData(int upperLeftRow, int UpperLeftColumn,
            int lowerRightRow, int lowerRightColumn)
    {
        // MATLAB indices are 1-based, so every bound is shifted by one here.
        requestValueFromMatlab (fVariableName,
                                fVariableName,
                                (upperLeftRow + 1),
                                (UpperLeftColumn + 1),
                                (lowerRightRow + 1),
                                (lowerRightColumn + 1),
                                this);
    }

    public void requestValueFromMatlab (String varName,
                                        String exp,
                                        int startRow,
                                        int startCol,
                                        int endRow,
                                        int endCol,
                                        ValueTableModel requestor)
    {
        // The key is computed from the already 1-based start, so a block start such as 64 becomes
        // 65 and still divides to block 1; a start of 0 becomes 1 and maps to block 0.
        Point pt = getPointForIndices (startRow,startCol);
        if ( !fVDSSectionsRequested.containsKey(pt) )
        {
            fVDSSectionsRequested.put(pt,pt);

            RVFMRecipient vr = new RVFMRecipient (requestor, pt);

            // Create a "friendly" RVFMRecipient. This is basically a pointer
            // that the bridge layer can hold onto and hand back.
            int hashCode = vr.hashCode();
            // Registered before the call so the reply can find the recipient; identity hashes can
            // collide, which would overwrite an earlier pending entry.
            sRVFMRecipients.put(hashCode,vr);

            // Now, make the actual call.
            makeCallToMatlab(sMatlab, varName, exp, startRow,
                    startCol, endRow, endCol, hashCode, requestor,
                    new RVFMCO(hashCode, requestor));

        } // end !fVDSSectionsRequested.containsKey(pt)
        return;
    }

    protected void makeCallToMatlab(Matlab matlab,String varName,
                                    String exp,
                                    int startRow,
                                    int startCol,
                                    int endRow,
                                    int endCol,
                                    int hashCode,
                                    ValueTableModel requestor,
                                    RVFMCO rvc)
    {
        Object[] input = new Object[1];
        // varName is quoted but exp is inserted raw as a MATLAB expression, so it must be valid
        // MATLAB syntax.
        input[0] =  "arrayviewfunc('reportValuesCallback', '" +
            varName +"'," + exp + ", " + startRow + ", " + startCol + ", "
            + endRow + ", " + endCol + ", " + hashCode + ");";

        if (ArrayUtils.isLogging())
        {
            ArrayUtils.log(getClass(), 1, input[0].toString());
        }
        matlab.feval("eval",input,1,rvc);
    }

    protected static class RVFMCO implements CompletionObserver
    {
        private int lRVFMHashCode;
        private ValueTableModel lRequester;

        RVFMCO(int rvfmHashCode, ValueTableModel requester)
        {
            lRVFMHashCode = rvfmHashCode;
            lRequester = requester;
        }

        public void completed(int executionId, Object oResult)
        {
            int status = Matlab.getExecutionStatus(executionId);
            // On failure the recipient is dropped but the block stays in fVDSSectionsRequested, so
            // that block is not requested again until updateData resets it.
            if (status != 0)
            {
                // There was an error, notify the requester rather than
                // leave them hanging.
                removeRVFMKey(lRVFMHashCode);
                lRequester.fireTableDataChanged();
            }
        }
    }

    private static void removeRVFMKey (int key)
    {
        sRVFMRecipients.remove(key);
    }

    /**
     * Throws NullPointerException if the hash is unknown or was already removed by an error reply.
     */
    public static void valueRequestCompleted(int hashCode, ValueDataSection vds, ValueMetaInfo vmi)
    {
        RVFMRecipient rvr = sRVFMRecipients.get(hashCode);
        removeRVFMKey (hashCode);
        rvr.done(vds, vmi);
    }

    private class RVFMRecipient
    {
        private ValueTableModel lVR;
        private Point lPoint;

        RVFMRecipient(ValueTableModel vr, Point pt)
        {
            lVR = vr;
            lPoint = pt;
        }

        public void done(ValueDataSection vds, ValueMetaInfo vmi)
        {
            lVR.valueUpdated(vds,vmi);
            fVDSSectionsRequested.remove(lPoint);
        }
    }


    //The methods to support undo
    public MUndoManager getUndoManager()
    {
        return getWorkspaceUndoManager();
    }


    public WorkspaceUndoManager getWorkspaceUndoManager()
    {
        return fUndoManager;
    }


    /**
     * Releases this model's reference count on the shared per-variable undo manager.
     */
    public void cleanup()
    {
        if (fUndoManager != null)
        {
            fUndoManager.release();
        }
    }

}
