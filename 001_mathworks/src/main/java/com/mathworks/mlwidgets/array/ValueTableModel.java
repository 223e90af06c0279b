/*
 * Serves a MATLAB workspace variable to a Swing table. It fetches the values in 64-by-64 blocks
 * and caches up to ten of them. When a cell read misses the cache, it shows any stale value kept
 * from before the last refresh and asks for the cell's block through requestValueFromMatlab. That
 * method marks the block as pending, registers a numeric key in a static map shared by all models,
 * and sends the key along with the call. When valueRequestCompleted is given that key, the waiting
 * model stores the section, updates its metadata and posts a structure, data or repaint event to
 * the event dispatch thread; without windowing, the whole variable is one block at (0,0).
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlservices.WorkspaceVariableAdaptor;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetTableEvent;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Point;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ValueTableModel extends AbstractTableModel
        implements UpdatableData, IWorkspaceUndoManagerProvider
{
    /**
     * Side length of a cache block in cells. Dividing a row or column index by it gives the block
     * key, so rows 0 to 63 fall in block 0 and row 64 starts block 1.
     */
    private static final int BLOCKSIZE = 64;
    /**
     * Cache limit: adding an eleventh block evicts the block inserted earliest, because the map
     * keeps insertion order rather than access order.
     */
    private static final int MAX_BLOCKS = 10;
    /**
     * Filled only by printSetup and read by getValueAt when no cached block covers a cell. Nothing
     * here clears it, so it stays in use until the next print setup replaces it.
     */
    ValueDataSection fVDSSectionsHasPrintingBuffer = null; // in case they need a chunk for printing other than those cached, this will hold it
    protected ValueMetaInfo fValueMetaInfo = null; // information initialized from Matlab about this data
    private boolean fTableStructureChangePending = false; // set when the next update must refresh the whole table structure
    /**
     * Snapshot of the cache, taken by updateData just before it empties the cache. getValueAt
     * shows values from it while the fresh blocks are still on their way.
     */
    private Map<Point, ValueDataSection> fVDSSectionsHasTemp;

    /**
     * Cache of fetched blocks keyed by block coordinates. The synchronized wrapper makes each
     * single get, put or clear exclusive.
     */
    private final Map<Point, ValueDataSection> fVDSSectionsHas;
    /**
     * Block keys with a request in flight. A key is added before the call goes out and removed
     * when the section arrives or when updateData clears everything, so a pending block is not
     * asked for twice.
     */
    private final Map<Point, Point> fVDSSectionsRequested;

    /**
     * When false, every index maps to block (0,0), the whole variable is fetched at once, and no
     * undo manager is obtained.
     */
    protected boolean fWindowTheData;

    // RVFM = RequestValueFromMatlab - maps request keys to the models waiting for the data.
    private static final Map<Integer, RVFMRecipient> RFVM_RECIPIENTS =
            new Hashtable<Integer, RVFMRecipient>();

    private WorkspaceUndoManager fUndoManager;

    /**
     * Returned by getType until the first metadata has arrived.
     */
    static final int UNINITIALIZED_CLASS = -1;
    /**
     * Set by valueUpdated to the latest section received. setValuesAt sends every write through
     * it.
     */
    private ValueDataSection fVDSForSetting;

    // Set when the data is refreshed, so the next update fires a full data change instead of a repaint.
    private boolean fIsDirty;

    protected WorkspaceVariable fVariable;

    /**
     * Uses a fixed placeholder name, and the chained constructor's updateData asks MATLAB for that
     * name.
     */
    protected ValueTableModel()
    {
        this("__dummyVariable__");
    }
    public WorkspaceVariable getVariable()
    {
        return this.fVariable;
    }

    /**
     * @deprecated Use ValueTableModel(WorkspaceVariable) instead.
     * @param iVariableName
     */
    @Deprecated
    protected ValueTableModel(String iVariableName)
    {
        this(new WorkspaceVariableAdaptor(iVariableName), true);
    }

    /**
     * @deprecated Use ValueTableModel(WorkspaceVariable, boolean) instead.
     * @param variableName
     * @param iWindowTheData
     */
    @Deprecated
    protected ValueTableModel(String variableName, boolean iWindowTheData)
    {
        this(new WorkspaceVariableAdaptor(variableName), iWindowTheData);
    }

    protected ValueTableModel(WorkspaceVariable iVariable)
    {
        this(iVariable, true);
    }

    /**
     * Both cache maps must exist before updateData runs at the end, because it copies and clears
     * them. That call also sends the first block request.
     */
    protected ValueTableModel(WorkspaceVariable iVariable, boolean iWindowTheData)
    {
        fVariable = iVariable;
        fWindowTheData = iWindowTheData;
        fVDSSectionsHas = Collections.synchronizedMap(new LinkedHashMap<Point, ValueDataSection>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Point, ValueDataSection> eldest) {
                // Returning true makes LinkedHashMap drop its oldest entry after each put, which
                // keeps at most MAX_BLOCKS blocks.
                return size() > MAX_BLOCKS;
            }
        });
        fVDSSectionsRequested = new Hashtable<Point, Point>();

        // The undo manager is looked up by the variable's name only for windowed models; cleanup
        // checks for the null.
        if (fWindowTheData) {
            fUndoManager = WorkspaceUndoManager.getUndoManager(iVariable.getWorkspaceVariableNameTemp());
        } else {
            fUndoManager = null;
        }
        updateData();
    }

    void setVariableName(String name) {
        fVariable.setVariableName(name);
    }

    /**
     * Block key for a cell: with windowing, row 130 and column 5 give (2,0); without windowing,
     * every cell shares (0,0).
     */
    private Point getPointForIndices(int rowIndex, int columnIndex)
    {
        if (fWindowTheData) {
            return new Point(rowIndex / ValueTableModel.BLOCKSIZE, columnIndex / ValueTableModel.BLOCKSIZE);
        } else {
            return new Point(0,0);
        }
    }

    /**
     * Rounds down to a multiple of BLOCKSIZE, so 130 gives 128. Without windowing the result is
     * always 0.
     */
    private int getStartOfBlock(int anIndex) {
        if (fWindowTheData) {
            return (anIndex / ValueTableModel.BLOCKSIZE)*ValueTableModel.BLOCKSIZE;
        } else {
            return 0;
        }
    }

    /**
     * Last index of the block holding anIndex: for 130, the start of 194 is 192, and minus 1 gives
     * 191. Without windowing it returns -2, the same end value updateTableDataFull uses, which the
     * one-offset shift turns into -1.
     */
    private int getEndOfBlock(int anIndex) {
        if (fWindowTheData) {
            return getStartOfBlock(anIndex + ValueTableModel.BLOCKSIZE) - 1;
        } else {
            return -2;
        }
    }

    /**
     * Reports only what the live cache holds. A missing block yields null and does not start a
     * request.
     */
    ValueDataSection getValueDataSection(int rowIndex, int columnIndex) {
        Point aPoint = getPointForIndices(rowIndex, columnIndex);
        if (fVDSSectionsHas.containsKey(aPoint)) {
            return fVDSSectionsHas.get(aPoint);
        } else {
            return null;
        }
    }

    /**
     * Same lookup, but in the snapshot made by updateData, so stale values can be shown while a
     * block is refetched.
     */
    private ValueDataSection getTempValueDataSection(int rowIndex, int columnIndex) {
        Point aPoint = getPointForIndices(rowIndex, columnIndex);
        if (fVDSSectionsHasTemp != null && fVDSSectionsHasTemp.containsKey(aPoint)) {
            return fVDSSectionsHasTemp.get(aPoint);
        } else {
            return null;
        }
    }

    /**
     * Flags a pending structure change when metadata first arrives non-null, or when it differs
     * from the previous metadata by equals. Null followed by null leaves the flag false.
     */
    void setValueMetaInfo(ValueMetaInfo iValue)
    {
        if (fValueMetaInfo == null) {
            if (iValue != null) {
                fTableStructureChangePending = true;
            } else {
                fTableStructureChangePending = false;
            }
        } else {
            fTableStructureChangePending = !fValueMetaInfo.equals(iValue);
        }
        fValueMetaInfo = iValue;
    }

    /**
     * Called once per reply. If a structure change is already pending, the metadata is just stored
     * so the flag stays set; otherwise setValueMetaInfo compares it and may set the flag. The
     * section is cached under the block key of its own start cell, and exactly one event is
     * posted: a structure change if one is pending, a full data change if updateData marked the
     * model dirty, or else a repaint.
     */
    private void valueUpdated(ValueDataSection iDataSection, ValueMetaInfo iValueMetaInfo)
    {
        // if either (a) -- something modifed the tableStructure
        // or (b) -- this is the first initialization of the proxy var
        // then reset the whole table structure
        fVDSForSetting = iDataSection;
        final int startRow = iDataSection.getStartRow();
        final int startColumn = iDataSection.getStartColumn();

        if (fTableStructureChangePending) {
            fValueMetaInfo = iValueMetaInfo;
        } else {
            setValueMetaInfo(iValueMetaInfo);
        }

        fVDSSectionsHas.put(getPointForIndices(startRow, startColumn), iDataSection);

        ArrayUtils.log(this.getClass(), 1, iValueMetaInfo.toString() + ", " +
                iValueMetaInfo.getClassString());

        if (fTableStructureChangePending) {
            SwingUtilities.invokeLater(new FTSCRunnable(FTSCRunnable.STRUCTURE_CHANGED));
        } else {
            if (fIsDirty) {
                SwingUtilities.invokeLater(new FTSCRunnable(FTSCRunnable.DATA_CHANGED));
            } else {
                SwingUtilities.invokeLater(new FTSCRunnable(FTSCRunnable.REPAINT));
            }
        }
        // Cleared right after posting, so later replies compare against the new metadata.
        // fIsDirty, by contrast, is cleared only when the posted runnable runs.
        fTableStructureChangePending = false;
    }

    public Class getColumnClass(int columnIndex)
    {
        return String.class;
    }

    public int getColumnCount()
    {
        // Zero until metadata arrives, so the table shows no cells before the first reply.
        if (fValueMetaInfo != null) {
            return fValueMetaInfo.getColumnCount();
        } else {
            return 0;
        }
    }

    public String getColumnName(int columnIndex)
    {
        // Headers are one-based, so column 0 is labeled 1.
        return Integer.toString(columnIndex+1);
    }

    public int getRowCount()
    {
        if (fValueMetaInfo != null) {
            return fValueMetaInfo.getRowCount();
        } else {
            return 0;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return getValueAt(rowIndex, columnIndex, false, null);
    }

    String getRODataForSection(int rowIndex, int colIndex)
    {
        String retVal = null;
        final ValueDataSection v1 = getValueDataSection(rowIndex, colIndex);
        if (v1 != null) {
            retVal = v1.getReadOnlyDescription();
        }
        return retVal;
    }

    /**
     * Looks in the cache first, then the print buffer, then the pre-refresh snapshot. Indices
     * beyond the current row or column count yield an empty string and send no request. On every
     * cache miss a request for the cell's whole block is made, but requestValueFromMatlab drops it
     * while that block is pending. The formatter, if given, is applied even to the empty string.
     */
    protected Object getValueAt(int rowIndex, int columnIndex, boolean forEdit, Formatter formatter)
    {
        Object returnObj  = "";
        ValueDataSection vds = null;

        vds = getValueDataSection(rowIndex, columnIndex);
        if (vds == null && printingBufferContainsCell(rowIndex, columnIndex)) {
            vds = fVDSSectionsHasPrintingBuffer;
        }

        if (vds == null) {
            final ValueDataSection temp = getTempValueDataSection(rowIndex, columnIndex);

            if (rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
                // The indices are outside the table, so just leave quietly.
            } else {
                if (temp != null) {
                    returnObj = temp.getValueAt(rowIndex, columnIndex, forEdit);
                }
                // For example, cell (130, 5) asks for rows 128 to 191 and columns 0 to 63.
                updateTableData(getStartOfBlock(rowIndex),getStartOfBlock(columnIndex),
                        getEndOfBlock(rowIndex), getEndOfBlock(columnIndex));
            }
        } else {
            if (rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
                // The indices are outside the table, so just leave quietly.
            } else {
                returnObj = vds.getValueAt(rowIndex, columnIndex, forEdit);
            }
        }

        if (formatter != null) {
            returnObj = formatter.format(returnObj);
        }
        return returnObj;
    }

    /**
     * Inclusive bounds check against the buffer's own start and end rows and columns.
     */
    private boolean printingBufferContainsCell(int row, int column)
    {
        if (fVDSSectionsHasPrintingBuffer == null) {
            return false;
        }

        if (row < fVDSSectionsHasPrintingBuffer.getStartRow() ||
                row > fVDSSectionsHasPrintingBuffer.getEndRow() ||
                column < fVDSSectionsHasPrintingBuffer.getStartColumn() ||
                column > fVDSSectionsHasPrintingBuffer.getEndColumn()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a grid over the print area marked true where a value is missing, then clears the
     * cells covered by cached blocks. Only if some cell is still missing does it fetch the whole
     * area synchronously into the print buffer. When everything is cached, the existing buffer is
     * left untouched.
     */
    public void printSetup(int startRow, int endRow, int startColumn, int endColumn)
    {
        // Marks the cells of the print area that are not yet cached
        boolean [][] mapOfVals = new boolean[endRow-startRow+1][endColumn-startColumn+1];
        boolean valMissing = false;

        // Initially, the model can't contain them
        for (int i = 0 ; i <= (endRow - startRow) ; i++) {
            for (int j = 0 ; j <= (endColumn - startColumn) ; j++) {
                mapOfVals[i][j] = true;
            }
        }

        // eliminate the values that we do have in sections
        // These sections are almost certainly BLOCKSIZE x BLOCKSIZE except on the final rows or columns
        for (final ValueDataSection vds : fVDSSectionsHas.values()) {
            int maxDataSectionRow = vds.getEndRow();
            // updateData asks for end indices of start plus BLOCKSIZE, so a section can span 65
            // rows. An extent of 64 or more is therefore trimmed by one: rows 0 to 64 count as 0
            // to 63.
            if (vds.getEndRow()-vds.getStartRow() >= BLOCKSIZE) {
                maxDataSectionRow = vds.getEndRow()-1;
            }
            int maxDataSectionColumn = vds.getEndColumn();
            if (vds.getEndColumn()-vds.getStartColumn() >= BLOCKSIZE) {
                maxDataSectionColumn = vds.getEndColumn()-1;
            }

            for (int j = vds.getStartRow() ; j <= maxDataSectionRow ; j++) {
                for (int k = vds.getStartColumn() ; k <= maxDataSectionColumn ; k++) {

                    // Only accept true values for the area that we are printing.
                    if (j >= startRow && j <= endRow && k >= startColumn && k <= endColumn) {
                        mapOfVals[j-startRow][k-startColumn] = false;
                    }
                }
            }
        }

        // Stops at the first missing cell: the break leaves the inner loop, and the flag ends the
        // outer loop.
        for (int i = 0 ; i <= (endRow - startRow) && !valMissing ; i++) {
            for (int j = 0 ; j <= (endColumn - startColumn) ; j++) {
                if (mapOfVals[i][j]) {
                    valMissing = true;
                    break;
                }
            }
        }

        // If the synchronous call fails or times out, the buffer becomes null and getValueAt falls
        // back to normal block requests.
        if (!valMissing) {
            return;
        } else {

            // Because matlab windows callbacks are 1 offset, not 0 offset
            fVDSSectionsHasPrintingBuffer = makeSynchronousCallToMatlab(fVariable, fVariable.getVariableName(), startRow+1, startColumn+1, endRow+1, endColumn+1);
        }
    }

    public int getType()
    {
        if (fValueMetaInfo == null) {
            return UNINITIALIZED_CLASS;
        }
        return fValueMetaInfo.getClassID();
    }

    public String getClassName()
    {
        if (fValueMetaInfo == null) {
            return "";
        }
        return fValueMetaInfo.getClassString();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }

    /**
     * Compares string forms, so text equal to the displayed value sends nothing. Otherwise the
     * value is wrapped as a one-by-one block for setValuesAt.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        final Object oldValueObj = getValueAt(rowIndex, columnIndex);
        String oldValue =(oldValueObj == null) ? "" : oldValueObj.toString();

        if (aValue.toString().equals(oldValue)) {
            return;  // don't set the cell if the value isn't changed
        }

        final Object [][] value = new Object[1][1];
        value[0][0] = aValue;

        setValuesAt(value, rowIndex, rowIndex, columnIndex, columnIndex);
    }

    public void setValuesAt(Object[][] aValue, int startRow, int endRow,
                            int startColumn, int endColumn)
    {
        // Writes go through the section from the most recent reply, whatever block the edited
        // cells are in; the write is skipped if no reply has arrived yet.
        if (fVDSForSetting != null) {
            fVDSForSetting.setValuesAt(aValue,startRow,endRow,startColumn,endColumn,null,fUndoManager, new ErrorDialogCO());
        }
    }

    /**
     * Completion observer for writes. A nonzero execution status triggers updateData, which drops
     * every cached block so the table is refetched from MATLAB.
     */
    private class ErrorDialogCO implements CompletionObserver {
        public void completed(int i, Object o) {
            if (Matlab.getExecutionStatus(i) != 0)  {
                updateData();
            }
        }
    }

    /**
     * Posted to the event dispatch thread by valueUpdated to fire one kind of table event. Running
     * it clears fIsDirty, so only the first reply handled after updateData yields a full data
     * change.
     */
    private class FTSCRunnable implements Runnable
    {
        public static final int DATA_CHANGED = 1;
        public static final int STRUCTURE_CHANGED = 2;
        public static final int REPAINT = 3;

        private int iChangeStyle;

        FTSCRunnable(final int iChangeStyle) {
            this.iChangeStyle = iChangeStyle;
        }

        public void run() {
            // Do nothing when Matlab is not available
            if (!Matlab.isMatlabAvailable()) {
                return;
            }

            if (iChangeStyle == DATA_CHANGED) {
                fireTableDataChanged();
            } else if (iChangeStyle == REPAINT) {
                fireTableChanged(new SpreadsheetTableEvent(ValueTableModel.this, SpreadsheetTableEvent.SCOPE.REPAINT));
            } else if (iChangeStyle == STRUCTURE_CHANGED){
                fireTableChanged(new SpreadsheetTableEvent(ValueTableModel.this, SpreadsheetTableEvent.SCOPE.STRUCTURE));
            }
            fIsDirty = false;
        }

    }

    /**
     * Moves the cache into the snapshot, then forgets all cached and pending blocks so every block
     * is fetched again. fIsDirty makes the next reply fire a full data change. If MATLAB is
     * unavailable, no request goes out and cells show snapshot values only. Windowed models first
     * request rows and columns 0 to BLOCKSIZE.
     */
    public void updateData() {
        fIsDirty = true;
        // Temp storage to help pending requests
        this.fVDSSectionsHasTemp = new LinkedHashMap<Point, ValueDataSection>(fVDSSectionsHas);
        fVDSSectionsHas.clear();
        fVDSSectionsRequested.clear();

        if (!Matlab.isMatlabAvailable()) {
            return;
        }

        if (fWindowTheData) {
            updateTableData(0,0, BLOCKSIZE, BLOCKSIZE);
        } else {
            updateTableDataFull();
        }
    }

    /**
     * Refetches the block holding the cell, ending at start plus BLOCKSIZE. For example, cell (70,
     * 3) asks for rows 64 to 128 and columns 0 to 64. The block is skipped only if its request is
     * still pending.
     */
    public void updateData(int rowIndex, int columnIndex)
    {
        int startRow = getStartOfBlock(rowIndex);
        int startColumn = getStartOfBlock(columnIndex);
        updateTableData(startRow,startColumn, startRow+BLOCKSIZE, startColumn+BLOCKSIZE);
    }

    private void updateTableDataFull()
    {
        // Used only without windowing, so the request key is always block (0,0).
        updateTableData(0,0,-2,-2);
    }

    /**
     * Adds one to every index, so rows 0 to 63 go out as 1 to 64.
     */
    private void updateTableData(int startRow, int startColumn, int endRow, int endColumn)
    {
        // Java zero indexes but Matlab is 1-indexed
        requestValueFromMatlab(this.fVariable, this.fVariable.getVariableName(), startRow+1, startColumn+1, endRow+1, endColumn+1, this);
    }

    /**
     * This version of requestValueFromMatlab provides the ability to use a different
     * callback handler after the requested data is returned.
     * @param recipienttemp
     * @param variableName
     * @param iStartRow
     * @param iStartCol
     * @param iEndRow
     * @param iEndCol
     * @param forwardDataTo
     */
    protected void requestValueFromMatlab(WorkspaceVariable recipienttemp, String variableName,
                                          int iStartRow, int iStartCol , int iEndRow, int iEndCol, ValueTableModel forwardDataTo)
    {
        // The key comes from the one-based start. A block start of 64 becomes 65, and 65/64 is
        // still 1, so it matches the key of the zero-based cell.
        Point pointAlreadyChecked = getPointForIndices(iStartRow, iStartCol);
        // The pending set checked is this model's own, while the reply and removePoint go to
        // forwardDataTo.
        if (!fVDSSectionsRequested.containsKey(pointAlreadyChecked)) {
            fVDSSectionsRequested.put(pointAlreadyChecked, pointAlreadyChecked);
            // The key travels with the call as its code argument and later finds this recipient in
            // the shared static map.
            int argKey = ValueTableModel.addRVFMKey(forwardDataTo, pointAlreadyChecked);
            // Need to calculate the callback to execute after all functions have completed
            RVFMCO cCO = new RVFMCO(argKey, forwardDataTo);
            makeCallToMatlab(recipienttemp, variableName, iStartRow, iStartCol, iEndRow, iEndCol, argKey, cCO);
        }
    }

    /**
     * returns true or false.  Subclasses can override this method if they wish to
     * selectively use the alternateInputs method.
     */
    protected boolean useAlternateInputs() {
        // When true, makeCallToMatlab takes the entity and display names from alternateInputs and
        // never uses the eval form.
        return false;
    }

    /**
     * Subclasses can override this method if they wish to use a different pair
     * of variableName+displayName in their overridden version of the
     * makeCallToMatlab (or requestValueFromMatlab) methods
     */
    protected Object [] alternateInputs() {
        // Must return two elements, the entity name and the display name, whenever
        // useAlternateInputs is true. The asserts check this only when assertions are enabled.
        return null;
    }

    /**
     * Allows subclasses to disable this call to matlab.
     */
    protected boolean okToCallMatlab() {
        return Matlab.isMatlabAvailable();
    }

    /**
     * Runs right after the request's RVFMCO has handled completion, in both calling styles.
     */
    protected void callToMatlabComplete() {
        // Allows subclasses to get control when a call to Matlab completes
    }

    /**
     * If true, the call is passed to the MCR and completes asynchronously.
     * If false, the call runs through a MatlabWorker on Matlab's thread.
     */
    protected boolean callMatlabOnlyAtPrompt() { return true; }
    /**
     * Supplies the MatlabMCR for both calling styles in makeCallToMatlab.
     */
    protected MatlabMCR getMatlabMCR()
    {
        return WorkspaceMCRProvider.getMCRForWorkspaceRefresh();
    }
    
    /**
     * Implements the synchronous call to Matlab without being dependent on a
     * Swing thread.
     */
    public static ValueDataSection syncronousMatlabFeval(final String function, final Object[] args) {
    	// Runs the function on the MATLAB event queue and blocks the caller for up to five
    	// seconds. An exception inside the call, a timeout, an interruption, or a result that is
    	// not a ValueDataSection all yield null; the last case is caught because the failed cast
    	// lands in the final clause.
    	Future future = MatlabEventQueue.invoke(new MatlabCallable<Object>() {
			public Object call() {
				try {
					return Matlab.mtFeval(function, args, 1);
				} catch (final Exception x) {
					return null;
				}
			}

			public void callOnEdt(Object returnValue, boolean matlabExecutionAvailable) {
				// The result is collected through the future
			}
		});

		try {
			return (ValueDataSection) future.get(5000L, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e1) {
			return null;
		} catch (InterruptedException e1) {
			return null;
		} catch (Exception e) {
			return null;		
		}
    }

    /**
     * Uses the same two call forms as makeCallToMatlab, but with the synchronous callback names,
     * no transpose stripping, and a null request code. The section comes back as the return value
     * instead.
     */
    private ValueDataSection makeSynchronousCallToMatlab(WorkspaceVariable recipientTemp,
                                                         String variableName,
                                                         final int startRow, final int startCol, final int endRow, final int endCol)
    {
        String functionToExecute;
        final String classEntityName = recipientTemp.getVariableName();
        String displayName = variableName;

        Object [] argsGettingSent;
        if (recipientTemp.isDefaultWorkspace() && !this.useAlternateInputs()) {
            functionToExecute = "eval";
            // No anonymous functions, so being explicit about the passed arguments here.

            argsGettingSent = new Object[1];
            // The entity name is quoted, with single quotes doubled, while displayName is pasted
            // unquoted, so MATLAB evaluates it as an expression. The range arrives here already
            // one-based.
            argsGettingSent[0] = "arrayviewfunc('reportValuesCallbackSynchronous', '" +
                    StringUtils.quoteSingleQuotes(classEntityName) + "'," + displayName + ", " +
                    startRow + ", " + startCol + ", " +
                    endRow + ", " + endCol + ");";
            ArrayUtils.log(this.getClass(), 1, argsGettingSent[0].toString());
        } else {
            functionToExecute = "arrayviewfunc";

            String callBackMethodName = "updateValueTableModelSynchronous";
            ArrayUtils.log(this.getClass(), 1, callBackMethodName);
            argsGettingSent = new Object[10];
            argsGettingSent[0] = callBackMethodName;
            argsGettingSent[1] = fVariable;
            argsGettingSent[2] = classEntityName;
            argsGettingSent[3] = displayName;
            argsGettingSent[4] = startRow;
            argsGettingSent[5] = startCol;
            argsGettingSent[6] = endRow;
            argsGettingSent[7] = endCol;
            argsGettingSent[8] = null;
            argsGettingSent[9] = this.useAlternateInputs();
        }

        return syncronousMatlabFeval(functionToExecute, argsGettingSent);
    }

    /**
     * Builds one asynchronous request. If calling MATLAB is not allowed, the key is removed at
     * once so the shared map does not grow, and nothing else happens. In the default workspace
     * without alternate inputs, the request is an eval string. Otherwise it is a direct
     * arrayviewfunc call with ten arguments: callback name, variable, entity name, display name,
     * the one-based range, the key and the alternate-input flag.
     */
    private void makeCallToMatlab(WorkspaceVariable recipientTemp,
                                  String variableName,
                                  final int startRow, final int startCol, final int endRow, final int endCol,
                                  final int code, final RVFMCO rvfmco)
    {
        // If it's not ok to call Matlab, the key must be cleared from the map so that it doesn't grow.
        if (!this.okToCallMatlab()) {
            ValueTableModel.removeRVFMKey(rvfmco.iRVFMHashCode);
            return;
        }
        String functionToExecute;
        Object classEntityName = recipientTemp.getVariableName();
        Object displayName = variableName;

        if (this.useAlternateInputs()) {
            assert (this.alternateInputs() != null);
            Object[] alternateInputs = this.alternateInputs();
            assert (alternateInputs.length == 2);

            classEntityName = alternateInputs[0];
            displayName = alternateInputs[1];
        }

        // Strip a trailing transpose operator from the name passed to Matlab.
        String cns = recipientTemp.getVariableName();
        // "a.'" and "a'" both become "a". The dotted form is tested first so that both of its
        // characters are removed.
        if (cns.endsWith(".'")) {
            cns = cns.substring(0, cns.length()-2);
        } else if (cns.endsWith("'")) {
            cns = cns.substring(0, cns.length()-1);
        }

        Object [] callbackObjectsToPass;
        if (recipientTemp.isDefaultWorkspace() && !this.useAlternateInputs()) {
            functionToExecute = "eval";
            // No anonymous functions, so being explicit about the passed arguments here.

            callbackObjectsToPass = new Object[1];
            // The stripped name is quoted here, displayName is still pasted as an expression, and
            // the key goes last.
            callbackObjectsToPass[0] = "arrayviewfunc('reportValuesCallback', '" +
                    StringUtils.quoteSingleQuotes(cns) + "'," +
                    displayName + ", " +
                    startRow + ", " + startCol + ", " +
                    endRow + ", " + endCol + ", " +
                    code + ");";
            ArrayUtils.log(this.getClass(), 1, callbackObjectsToPass[0].toString());
        } else {
            functionToExecute = "arrayviewfunc";

            String callBackMethodName = "updateValueTableModel";
            ArrayUtils.log(this.getClass(), 1, callBackMethodName);
            callbackObjectsToPass = new Object[10];
            callbackObjectsToPass[0] = callBackMethodName;
            callbackObjectsToPass[1] = fVariable;
            // Only the variable's own name string is replaced by the stripped name; an alternate
            // input is passed as it is.
            if (classEntityName instanceof String && !this.useAlternateInputs()) {
                callbackObjectsToPass[2] = cns;
            } else {
                callbackObjectsToPass[2] = classEntityName;
            }
            callbackObjectsToPass[3] = displayName;
            callbackObjectsToPass[4] = startRow;
            callbackObjectsToPass[5] = startCol;
            callbackObjectsToPass[6] = endRow;
            callbackObjectsToPass[7] = endCol;
            callbackObjectsToPass[8] = code;
            callbackObjectsToPass[9] = this.useAlternateInputs();
        }
        // Prompt mode hands the call to the MCR and relays its completion. Otherwise a
        // MatlabWorker runs the call on MATLAB's thread, swallows any exception, and then reports
        // on the event dispatch thread with the key and a null result, since runOnMatlabThread
        // always returns null.
        if (callMatlabOnlyAtPrompt()) {
            CompletionObserver ovr = new CompletionObserver() {
                public void completed(int i, Object o) {
                    rvfmco.completed(i, o);
                    callToMatlabComplete();
                }
            };
            getMatlabMCR().feval(functionToExecute, callbackObjectsToPass, 1, ovr);
        } else {
            MatlabWorker w = new MatlabWorker(getMatlabMCR()) {
                @Override
                public Object runOnMatlabThread() {
                    try {
                        Matlab.mtFeval(functionToExecute, callbackObjectsToPass, 1);
                    } catch (Exception x) {

                    }
                    return null;
                }

                @Override
                public void runOnAWTEventDispatchThread(Object returnedObject) {
                    rvfmco.completed(code, returnedObject);
                    callToMatlabComplete();
                }
            };
            w.start();
        }
    }

    /**
     * Completion observer for one asynchronous request. Whatever the status or result, it drops
     * the key from the shared map and posts a full data change for the requesting model.
     */
    protected static class RVFMCO implements CompletionObserver
    {
        private int iRVFMHashCode;
        private ValueTableModel iRequester;

        RVFMCO(final int iRVFMHashCode, ValueTableModel iRequester) {
            this.iRVFMHashCode = iRVFMHashCode;
            this.iRequester = iRequester;
        }

        public void completed(int i, Object o) {
            ValueTableModel.removeRVFMKey(iRVFMHashCode);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    iRequester.fireTableDataChanged();
                }
            });
        }

    }

    /**
     * The key is the new recipient's hashCode, which RVFMRecipient does not override; the entry
     * goes into the static map shared by all models.
     */
    public static int addRVFMKey(ValueTableModel iVR, Point iPoint)
    {
        RVFMRecipient vr = new RVFMRecipient(iVR, iPoint);
        int retVal = vr.hashCode();
        ValueTableModel.RFVM_RECIPIENTS.put(retVal, vr);
        return retVal;
    }

    public static void removeRVFMKey(final int key)
    {
        ValueTableModel.RFVM_RECIPIENTS.remove(key);
    }

    /**
     * Removes the key whether or not a recipient is found, and ignores a key that is unknown or
     * already removed. A found recipient caches the section in its model and clears that block's
     * pending mark.
     */
    public static void valueRequestCompleted(final int key, final ValueDataSection iDataSection, final ValueMetaInfo iValueMetaInfo)
    {
        final RVFMRecipient recip = ValueTableModel.RFVM_RECIPIENTS.get(key);
        ValueTableModel.removeRVFMKey(key);
        if (recip != null) {
            recip.done(iDataSection, iValueMetaInfo);
        }
    }

    private void removePoint(Point iPoint)
    {
        fVDSSectionsRequested.remove(iPoint);
    }

    private static class RVFMRecipient
    {
        private ValueTableModel iVR;
        private Point iPoint;

        RVFMRecipient(final ValueTableModel iVR, Point iPoint) {
            this.iVR = iVR;
            this.iPoint = iPoint;
        }

        /**
         * removePoint runs after valueUpdated, so the block can be requested again once its
         * section is stored.
         */
        public void done(final ValueDataSection iDataSection, final ValueMetaInfo iValueMetaInfo)
        {
            if (iVR != null) {
                iVR.valueUpdated(iDataSection, iValueMetaInfo);
                iVR.removePoint(iPoint);
            }
        }
    }

    /**
     * Null for models built without windowing.
     */
    public MUndoManager getUndoManager() {
        return getWorkspaceUndoManager();
    }

    public WorkspaceUndoManager getWorkspaceUndoManager() {
        return fUndoManager;
    }

    /**
     * Releases the undo manager taken in the constructor, and does nothing for models that have
     * none.
     */
    public void cleanup() {
        if (fUndoManager != null) {
            fUndoManager.release();
        }
    }
}
