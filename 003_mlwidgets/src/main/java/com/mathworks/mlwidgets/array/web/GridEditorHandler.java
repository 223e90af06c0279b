package com.mathworks.mlwidgets.array.web;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.pageddata.ClientPagedData;
import com.mathworks.peermodel.pageddata.DataModelHandler;
import com.mathworks.peermodel.pageddata.PagedDataFactory;
import com.mathworks.peermodel.pageddata.ServerPagedData;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class GridEditorHandler {

    // The grid node
    protected PeerNode fGridNode;

    // The array handler . Implemented as an inner class. Manages the block caching. 
    protected ArrayHandler fArrayHandler;

    // The view model node
    protected PeerNode fViewModelNode;

    // The view model's matlab component.
    protected UDDObject fViewModelMCOS;

    // Listens for workspace changes in the handled variable
    protected UDDListener fViewModelNodeObserver;

    // The name in the workspace of the variable this grid is handling
    protected String fVarName;

    // Is a request for more data currently queued
    protected volatile boolean fAsyncUpdateQueued = false;

    // The last row & column requested
    protected volatile int fLastRowRequested = -1;
    protected volatile int fLastColumnRequested = -1;

    // Set by the array handler. Used by refresh() to update the client's pages. 
    protected ServerPagedData fServerPagedData;

    // Determines whether or not the datamodel has been sent to the client.
    protected volatile boolean fDataModelInitialized = false;

    // The last value set to the cell
    private Object iLastSetCellValue;

    // The last selected cell row
    private int iLastSelCellRow = -1;

    // The last selected cell column
    private int iLastSelCellColumn = -1;

    private MatlabMCR fMCR;

    public static int sFevalCount = 0;

    protected int fMatlabTimeout = 3000;

    private static final String TEMP_VALUE = "{\"renderer\":\"variableeditor/views/editors/TextBoxEditor\",\"editor\":\"\",\"inplaceeditor\":\"variableeditor/views/editors/TextBoxEditor\",\"class\":\"char\",\"value\":\"\",\"editValue\":\"\",\"isTemporaryValue\":true}";

    public void init(String aVarName, PeerNode aViewModelNode, UDDObject aViewModelMCOS, String cells[][]) {
        fMCR = MatlabMCRFactory.getForCurrentMCR();

        fViewModelNode = aViewModelNode;
        fViewModelMCOS = aViewModelMCOS;

        fArrayHandler = new ArrayHandler();
        if (cells != null) {
            fArrayHandler.iArrayBlock = new ArrayBlock(0, 0, cells);
            try {
                // MATLAB returns sizes as doubles; [rows, columns] are truncated to int for the
                // handler's counts.
                final double[] size = (double[]) MatlabMCR.mtFeval("getSize", new Object[] { fViewModelMCOS }, 1);
                fArrayHandler.iRowCount = (int) size[0];
                fArrayHandler.iColumnCount = (int) size[1];
            } catch (Exception e) {
                sendExceptionToClient(e);
            }
            // With pre-rendered cells the node is built at once; otherwise it is built later by
            // workspaceChange once the size is known.
            createGridNode();
        }

        fVarName = aVarName;

        if (fViewModelMCOS.isValid()) {
            fViewModelNodeObserver = new UDDListener(fViewModelMCOS, "DataChange") {
                public void execute(UDDObject aArg0, UDDObject aArg1) {
                    // follow up workspace change with a PageRefresh
                    try {
                        final double[] size = (double[]) MatlabMCR.mtFeval("getSize", new Object[] { fViewModelMCOS }, 1);
                        // A single-element Range on an array that is neither empty nor scalar is
                        // treated as one edited cell; anything else forces a full size refresh.
                        if (((MLArrayRef) aArg1.getPropertyValue("Range")).getN() == 1
                                && !(size[0] < 1 || size[1] < 1 || (size[0] == 1 && size[1] == 1))) {
                            double[] range = (double[]) ((MLArrayRef) aArg1.getPropertyValue("Range")).getData();
                            String value = (String) ((MLArrayRef) aArg1.getPropertyValue("Values")).getData();

                            // Range is one-based from MATLAB; subtract 1 to match the zero-based
                            // block coordinates.
                            workspaceCellChange((int) range[0] - 1, (int) range[1] - 1, value);
                        } else {
                            workspaceChange((int) size[0], (int) size[1]);
                        }
                    } catch (Exception e) {
                        sendExceptionToClient(e);
                    }
                }
            };
            // Without initial cells the size must be fetched from MATLAB; off the MATLAB thread
            // this is deferred until MATLAB is ready.
            if (cells == null) {
                if (FactoryUtils.isMatlabThread()) {
                    getSizeFromMatlab();
                } else {
                    fMCR.whenMatlabReady(new Runnable() {

                        @Override
                        public void run() {
                            getSizeFromMatlab();
                        }
                    });
                }

            }
        }
    }

    private void getSizeFromMatlab() {

        try {
            final double[] size = (double[]) MatlabMCR.mtFeval("getSize", new Object[] { fViewModelMCOS }, 1);
            workspaceChange((int) size[0], (int) size[1]);
        } catch (Exception e) {
            sendExceptionToClient(e);
        }
    }

    public PeerNode getGridNode() {
        return fGridNode;
    }

    public ArrayHandler getArrayHandler() {
        return fArrayHandler;
    }

    public PeerNode getViewModelPeerNode() {
        return fViewModelNode;
    }

    public UDDObject getViewModelMCOS() {
        return fViewModelMCOS;
    }

    abstract protected void buildTableProps();

    // Tells the data model to reset and refresh it's page
    public void refresh() {
        if (fServerPagedData != null) {
            fServerPagedData.update();
        }
    }

    // Set a new data model to the grid node. 
    public void resetDataModel() {
        // The data model and its listener are created only once; later calls just refresh the
        // pages.
        if (fGridNode.getProperty("dataModel") == null) {
            ClientPagedData lClientPagedData = PagedDataFactory.createPagedData(fGridNode, "dataModel", fArrayHandler);
            fGridNode.setProperty("dataModel", lClientPagedData);

            // Listen for the partialUpdate on the grid node. Indicates that the first DataModelUpdate Message has
            // been sent to the client, and from now on, the client will ask for new pages
            fGridNode.addPeerEventListener("partialUpdate", new Observer() {
                public void handle(Event aEvent) {
                    // Ensure we're using the property name, and not
                    // the block
                    if (aEvent.getData().get("key").equals("dataModel")) {
                        // The listener removes itself after the first dataModel update, so
                        // fDataModelInitialized flips from false to true only once.
                        fGridNode.removePeerEventListener("partialUpdate", this);
                        fDataModelInitialized = true;
                    }
                }

            });
        }

        refresh();
    }

    public static Class<? extends ClientPagedData> getImpl() {
        return ClientPagedData.class;
    }

    public void workspaceCellChange(int aRow, int aColumn, String aValue) throws Exception {
        if (fArrayHandler != null && fArrayHandler.iArrayBlock != null) {
            fArrayHandler.iArrayBlock.setValueAt(aRow, aColumn, aValue); // updates the cells data
        }
        refresh(); // refreshes the pages
    }

    public void workspaceChange(int aRowCount, int aColumnCount) throws Exception {

        // Compared before the handler is updated, since workspaceChange below overwrites the
        // stored counts.
        boolean sizeChange = aRowCount != fArrayHandler.getRowCount() || aColumnCount != fArrayHandler.getColumnCount();

        // The current block is kept as a fallback so cells keep showing their old value until
        // fresh data arrives.
        fArrayHandler.setTempArrayBlock(fArrayHandler.iArrayBlock);
        fArrayHandler.workspaceChange(aRowCount, aColumnCount); // clears out the iArrayBlock

        if (fGridNode == null) {
            createGridNode();
        } else {
            // Once the client is paging on its own, fresh data is fetched asynchronously; before
            // that, a plain refresh sends the initial model.
            if (fDataModelInitialized) {
                fArrayHandler.requestAsyncRefresh();
            } else {
                refresh();
            }
            // Table properties depend on the dimensions and are rebuilt only when they change.
            if (sizeChange) {
                buildTableProps();
            }
        }
    }

    /**
     * Create the node representing the grid
     */
    public void createGridNode() {

        Map<String, Object> props = new HashMap<String, Object>();
        fGridNode = fViewModelNode.addChild("DataGrid", props);

        // first listen for selection from the client, and forward it to MATLAB
        fGridNode.addEventListener("propertySet", new Observer() {
            public void handle(final Event aEvent) {
                final Map<?, ?> data = aEvent.getData();
                if (data.get("key").equals("Selection") && fViewModelMCOS.isValid()) {
                    // Client selection is forwarded on the MATLAB thread and skipped once the view
                    // model is no longer valid.
                    fMCR.whenMatlabReady(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                MatlabMCR.mtFevalConsoleOutput("handleClientSelection", new Object[] { fViewModelMCOS,
                                        data }, 0);
                            } catch (Exception e) {
                                sendExceptionToClient(e);
                            }
                        }
                    });

                }
            }
        });

        // now listen for selection from MATLAB
        fViewModelNode.addEventListener("propertySet", new Observer() {
            public void handle(final Event aEvent) {
                if (aEvent.getData().get("key").equals("Selection")) {
                    fMCR.whenMatlabReady(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                fGridNode.setProperty("Selection", aEvent.getData().get("newValue"));
                            } catch (Exception e) {
                                sendExceptionToClient(e);
                            }
                        }
                    });

                }
            }
        });

        // Sets the data model and populates it
        resetDataModel();
        buildTableProps();
    }

    /**
     * Reshape the SS output string array (column-major) back into the correct 2D shape
     */
    protected static String[][] reshapeRenderedData(final String[] aOutputArray, final double[] aSize) {
        // Rows of the result come from aSize[0] and columns from aSize[1]; a size of [0 0] yields
        // an empty array and skips both loops.
        String[][] output = new String[(int) aSize[0]][(int) aSize[1]];
        for (int r = 0; r < (int) aSize[0]; r++) {
            for (int c = 0; c < (int) aSize[1]; c++) {
                // Column-major position: element (r, c) sits at r + c * rows. For a 3x2 size, cell
                // (1, 1) reads index 1 + 1*3 = 4.
                int index = r + c * (int) aSize[0];
                // first check to see if the index is within range of the array size
                if (index < aOutputArray.length) {
                    output[r][c] = aOutputArray[r + c * (int) aSize[0]];
                }
            }
        }
        return output;
    }

    public void sendExceptionToClient(Exception aException) {
        // A null exception is ignored without dispatching anything.
        if (aException == null) {
            return;
        }
        try {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", "errormsg");
            map.put("message", getStackTrace(aException));
            // If dispatch fails, for example because the grid node is still null, both exceptions
            // are only logged.
            getGridNode().dispatchPeerEvent("errormsg", getGridNode(), map);
            Log.logException(aException);
        } catch (Exception e) {
            Log.logException(aException);
            Log.logException(e);
        }
    }

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        // String.valueOf writes "null" for a missing message instead of throwing.
        pw.write(String.valueOf(throwable.getMessage()));
        pw.write('\n');
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    public void setDataToMatlab(String aValue, int aRow, int aColumn) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Row and column become one-based for MATLAB.
        map.put("row", aRow + 1);
        map.put("column", aColumn + 1);
        map.put("data", aValue);
        if (fViewModelMCOS.isValid()) {
            MatlabMCR.mtFevalConsoleOutput("handleClientSetData", new Object[] { fViewModelMCOS, map }, 1);
        }
    }

    /**
     * Requests a block of data from matlab given the zero-based start and end rows and columns.
     */
    public String[][] getRenderedDataFromMatlab(final int aRow, final int aRowLength, final int aColumn,
            final int aColumnLength) throws Exception {
        String[][] output = null;
        if (fViewModelMCOS.isValid()) {
            // The first attempt swallows errors; the retry runs only if the view model class still
            // exists, and its errors propagate.
            output = callGetRenderedData(aRow, aRowLength, aColumn, aColumnLength, true);

            if (output == null) {
                if (fViewModelMCOS.isValid()) {
                    if (viewModelClassExists()) {
                        output = callGetRenderedData(aRow, aRowLength, aColumn, aColumnLength, false);
                    }
                }
            }
        }
        // Ensure we never return null
        if (output == null) {
            output = new String[0][];
        }
        return output;
    }

    private String[][] callGetRenderedData(final int aRow, final int aRowLength, final int aColumn,
            final int aColumnLength, boolean tolerateFailure) throws Exception {
        try {
            // Bounds are shifted to one-based; the page is set before fetching so both calls
            // describe the same region.
            MatlabMCR.mtFeval("setCurrentPage", new Object[] { fViewModelMCOS, aRow + 1, aRowLength + 1,
                    aColumn + 1, aColumnLength + 1 }, 0);

            Object[] arr = (Object[]) MatlabMCR.mtFeval("getRenderedData", new Object[] { fViewModelMCOS, aRow + 1,
                    aRowLength + 1, aColumn + 1, aColumnLength + 1 }, 2);

            return reshapeRenderedData((String[]) arr[0], (double[]) arr[1]);
        } catch (Exception e) {
            if (!tolerateFailure) {
                throw e;
            }
            return null;
        }
    }

    private static boolean viewModelClassExists() {
        boolean classExists = false;
        try {
            double[] typeInt = (double[]) MatlabMCR.mtFeval("exist", new Object[] {
                    "internal.matlab.variableeditor.peer.PeerArrayViewModel", "class" }, 1);
            String whichOutput = (String) MatlabMCR.mtFeval("which", new Object[] {
                    "internal.matlab.variableeditor.peer.PeerArrayViewModel" }, 1);
            // exist returns 8 for a class; the which output also has to show the class is on the
            // path.
            if ((int) typeInt[0] == 8 && whichOutput != null && !whichOutput.equals("Not on MATLAB path")) {
                classExists = true;
            }
        } catch (Exception e) {
            // Ignore -- leave as false
        }
        return classExists;
    }

    public int getMatlabTimeout() {
        return fMatlabTimeout;
    }

    public void setMatlabTimeout(int aMatlabTimeout) {
        fMatlabTimeout = aMatlabTimeout;
    }

    /********************************************************************************************
     * 
     * Handles the requests for DataModel updates. Requests a "block" of data from the server for the visible area of
     * the array, which is cached and served by getValueAt().
     * 
     */
    public class ArrayHandler implements DataModelHandler {

        private volatile ArrayBlock iArrayBlock;

        // Holds the previous block, so that cells missing from the current block can still
        // return their previous value rather than a temporary one
        private volatile ArrayBlock iTempArrayBlock;

        /**
         * Both counts stay at -1 until a size is known.
         */
        private int iRowCount = -1, iColumnCount = -1;

        public void setTempArrayBlock(ArrayBlock aArrayBlock) {
            iTempArrayBlock = aArrayBlock;
        }

        public void workspaceChange(int aRowCount, int aColumnCount) throws Exception {
            iArrayBlock = null;
            iRowCount = aRowCount;
            iColumnCount = aColumnCount;

            // Resetting the edit-dedup state lets an identical edit after a workspace change go
            // through again.
            iLastSetCellValue = null;
            iLastSelCellRow = -1;
            iLastSelCellColumn = -1;
        }

        // Stores the server paged data, used by refresh()
        public void update(ServerPagedData aServerData) {
            fServerPagedData = aServerData;
        }

        public void destroy() {
            Log.log("destroyed");
        }

        public void dispatchCellEvent(int aRow, int aColumn, Map<String, Object> aData) {
            // Dont support this event
        }

        public int getRowCount() {
            return iRowCount;
        }

        public int getColumnCount() {
            return iColumnCount;
        }

        @Override
        public boolean is2D() {
            return true;
        }

        @Override
        public Object getValueAt(int aIndex) {
            return "";
        }

        /**
         * Helper method used to wrap MATLAB commands in a MATLAB event queue callable, waiting at most
         * fMatlabTimeout milliseconds for the result.
         * 
         * @param aCallable - The callable run synchronously on MATLAB
         */
        public <T> T synchronouslyCallMATLAB(final Callable<T> aCallable) throws Exception {
            // Check to ensure that this matlab component is still valid. ViewClose may have
            // occured, but the asynchronous model rebuild may still get called
            if (fViewModelMCOS.isValid()) {
                // The result is waited on for at most fMatlabTimeout ms; any timeout or failure is
                // reported and null returned.
                Future<T> future = MatlabEventQueue.invoke(new MatlabCallable<T>() {

                    @Override
                    public void callOnEdt(T arg0, boolean arg1) {

                    }

                    @Override
                    public T call() {
                        try {
                            return aCallable.call();
                        } catch (Exception e) {
                            sendExceptionToClient(e);
                            return null;
                        }
                    }

                });
                try {
                    return future.get(fMatlabTimeout, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    sendExceptionToClient(e);
                } catch (InterruptedException e) {
                    sendExceptionToClient(e);
                } catch (Exception e) {
                    sendExceptionToClient(e);
                }
                return null;
            } else {
                // Run the callable directly on the current thread
                return aCallable.call();
            }
        }

        @Override
        public Object getValueAt(int aRow, int aColumn) {

            // The fast path serves cached cells without touching MATLAB.
            if (iArrayBlock != null && iArrayBlock.containsCell(aRow, aColumn)) {
                return iArrayBlock.valueAt(aRow, aColumn);
            }

            // Store the last row and column requested
            fLastRowRequested = aRow;
            fLastColumnRequested = aColumn;

            requestAsyncRefresh();

            // Wait until the queued asynchronous update has finished
            while (fAsyncUpdateQueued == true) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    // If for some reason this fails, we should continue again
                    System.err.println(e);
                }
            }

            if (iArrayBlock != null && iArrayBlock.containsCell(aRow, aColumn)) {
                return iArrayBlock.valueAt(aRow, aColumn);
            }
            String value = "";
            if (iTempArrayBlock != null && iTempArrayBlock.containsCell(aRow, aColumn)) {
                value = iTempArrayBlock.valueAt(aRow, aColumn);
            } else {
                // With neither block covering the cell, a temporary text-box placeholder is
                // returned so the client can show an empty editable cell.
                value = TEMP_VALUE;
            }

            return value;
        }

        /**
         * Queues up an asynchronous update. Ensures that only one is created.
         */
        protected synchronized void requestAsyncRefresh() {
            // Synchronized together with this flag, so at most one fetch is pending at a time.
            if (!fAsyncUpdateQueued) {
                fAsyncUpdateQueued = true;
                try {
                    if (Matlab.isMatlabAvailable()) {
                        fMCR.whenMatlabReady(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    ClientPagedData data = (ClientPagedData) fGridNode.getProperty("dataModel");
                                    int rowCount = data.getRowCount();
                                    int columnCount = data.getColumnCount();
                                    // The visible window is clamped to [0, count-1]; with zero
                                    // rows or columns the end clamps to 0, not -1.
                                    int startRow = data.getCurrentStartRow() < 0 ? 0 : data.getCurrentStartRow();
                                    int endRow = data.getCurrentEndRow() >= rowCount ? (rowCount > 0 ? rowCount - 1 : 0)
                                            : data.getCurrentEndRow();
                                    int startCol = data.getCurrentStartCol() < 0 ? 0 : data.getCurrentStartCol();
                                    int endCol = data.getCurrentEndCol() >= columnCount ? (columnCount > 0 ? columnCount - 1
                                            : 0)
                                            : data.getCurrentEndCol();
                                    // Get a new array block from matlab
                                    String[][] out = getRenderedDataFromMatlab(startRow, endRow, startCol, endCol);
                                    if (out != null) {
                                        iArrayBlock = new ArrayBlock(startRow, startCol, out);
                                        resetDataModel();
                                    }
                                } catch (Exception e) {
                                    sendExceptionToClient(e);
                                } finally {
                                    // Always cleared, even after a failure, so waiters in
                                    // getValueAt and later requests are released.
                                    fAsyncUpdateQueued = false;
                                }
                            }

                        });
                    } else {
                        // Nothing was queued
                        fAsyncUpdateQueued = false;
                    }
                } catch (Exception e) {
                    fAsyncUpdateQueued = false;
                    sendExceptionToClient(e);
                }
            }
        }

        @Override
        public void setValueAt(Object aValue, int aIndex) {
            Log.log(aValue.toString());
        }

        @Override
        /** 
         * This method gets the edited value from JS Client, then sets it into the array on-the-fly. It's forwarded to matlab later to perform 
         * the set to the workspace array. 
         */
        public void setValueAt(final Object value, final int row, final int column) {
            // Check to see if this is a repeat cell edit call. If so, return. 
            if (row == iLastSelCellRow && column == iLastSelCellColumn && value.equals(iLastSetCellValue)) {
                return;
            }
            iLastSetCellValue = value;
            iLastSelCellRow = row;
            iLastSelCellColumn = column;
            ArrayBlock block = iArrayBlock;
            if (block != null) {
                // The cached cell is marked invalid so it is not served as current while MATLAB
                // applies the edit.
                block.setValueAt(row, column, "{ \"isInvalidCache\": \"true\" }");
            }
            try {
                fMCR.whenMatlabIdle(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            setDataToMatlab(value.toString(), row, column);
                        } catch (Exception e) {
                            String currentValue = "";
                            if (iArrayBlock != null) {
                                currentValue = iArrayBlock.valueAt(row, column);
                            }

                            Map<String, Object> errDispatchMap = new HashMap<String, Object>();
                            errDispatchMap.put("status", "error");
                            errDispatchMap.put("message", e.getMessage());
                            errDispatchMap.put("row", row);
                            errDispatchMap.put("column", column);
                            // Failures go to the client as a dataChangeStatus error for that cell
                            // rather than as a general error message.
                            getGridNode().dispatchPeerEvent("dataChangeStatus", getGridNode(), errDispatchMap);
                            return;
                        } finally {
                            iLastSetCellValue = null;
                        }
                    }

                });
            } catch (Exception e) {
                sendExceptionToClient(e);
            }

        }

        public ArrayBlock getCurrentArrayBlock() {
            return iArrayBlock;
        }

    }

    public static class ArrayBlock {

        public int iStartRow;
        public int iStartColumn;
        public String[][] iArray;

        private ArrayBlock(int aStartRow, int aStartColumn, String[][] aArray) {
            iStartRow = aStartRow;
            iStartColumn = aStartColumn;
            iArray = aArray;
        }

        /**
         * Returns true if the row,column is within the range of this ArrayBlock
         */
        public boolean containsCell(int aRow, int aColumn) {
            if (iArray == null) {
                return false;
            }
            // The column bound indexes the relative row, so it is evaluated only after the row
            // range check passes; short-circuit evaluation prevents an out-of-range index.
            return aRow >= iStartRow && aRow < (iStartRow + iArray.length) && aColumn >= iStartColumn
                    && aColumn < (iStartColumn + iArray[aRow - iStartRow].length);
        }

        public String valueAt(int aRow, int aColumn) {
            return iArray[aRow - iStartRow][aColumn - iStartColumn];
        }

        private void setValueAt(int aRow, int aColumn, String aValue) {
            // Writes outside the block are silently ignored.
            if (containsCell(aRow, aColumn)) {
                iArray[aRow - iStartRow][aColumn - iStartColumn] = aValue;
            }
        }
    }
}
