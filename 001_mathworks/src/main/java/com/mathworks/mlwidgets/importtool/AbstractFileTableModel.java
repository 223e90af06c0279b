/*
 * Acts as a table model over imported file data held in MATLAB, showing only cells from a cache of
 * fixed-size blocks keyed by block coordinates. On a cache miss, getValueAt returns a placeholder
 * read from the nearest cached block and calls the subclass's requestValueFromMatlab to fetch the
 * missing block. Requests run on the MATLAB thread through MatlabRunnable. matlabCallback, on the
 * event thread, stores each result, fires structure and cached-data events, and starts the single
 * queued request if there is one. Worksheet rules are evaluated in MATLAB by getRuleResults, and
 * row and column exclusions are kept in sorted lists that are rebuilt only when the selected
 * intervals change.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Model used to hold imported data information. The data itself is held in the
 * engine, so that this model acts as a window into that data, focused on the
 * currently displayed region.
 */
public abstract class AbstractFileTableModel extends AbstractTableModel {

    /**
     * Three-valued answer of isRowExcluded and isColumnExcluded: UNKNOWN is used when the
     * selection is too wide to evaluate or no clean cached block covers the row or column.
     */
    enum ExcludedState {EXCLUDED, INCLUDED, UNKNOWN};
    
    /**
     * Enumeration which encapsulates the closed set of values describing the levels to 
     * which contiguous merged or spanning cells in the table can be avoided wherever 
     * it is desirable to specify the level to which data cells may span across each 
     * other or the level to which UI operations should avoid spanning the cells.
     */
    public static enum AvoidShadowLevel { ALLOW_SHADOW, AVOID_SOME_SHADOWS, AVOID_ALL_SHADOWS;
        /**
         * Each predicate is an identity test against one constant, so exactly one of the three is
         * true for any value.
         */
        public boolean isAllowShadow() { return this == ALLOW_SHADOW; };
        public boolean isAvoidSomeShadows() { return this == AVOID_SOME_SHADOWS; };
        public boolean isAvoidAllShadows() { return this == AVOID_ALL_SHADOWS; };
    };
    
    protected abstract List<WorksheetRule> getDefaultWorksheetRuleList();

    /**
     * Null until a subclass sets it; every header and variable-name method below checks for null
     * before use.
     */
    protected volatile AbstractColumnMetaData fColumnMetaData;
    protected synchronized void setColumnMetaData(AbstractColumnMetaData metaData) {
        fColumnMetaData = metaData;
    }

    /**
     * Return the line number (0->n) of the topmost header row for the current import file.
     * 
     * @return the line number (0->n) of the topmost header row, or -1 if the model is in a state where this value is not available.
     */
    synchronized Integer getTopHeaderRow() {
        // The -1 sentinel is returned boxed, matching the Integer return type.
        if (fColumnMetaData == null) return -1;
        return fColumnMetaData.getHeaderRow();
    }
    
    /**
     * Set a new header row for the current import file.
     * 
     * @param headerRow the new header row index
     */
    synchronized void setHeaderRow(int headerRow) {
        if (fColumnMetaData == null) return;
        // The old row is read before the new one is stored so that the comparison below can detect
        // a real change; names are recomputed only on change, asynchronously, through
        // updateDefaultColumnVariableNames.
        int oldHeaderRow = fColumnMetaData.getHeaderRow(); 
        fColumnMetaData.setHeaderRow(headerRow);
        
        if (oldHeaderRow != headerRow) {
            updateDefaultColumnVariableNames(headerRow);
        }
    }
    
    /**
     * Get the default column variable names for the given header row, padded to the column count.
     * 
     * @return the default column variable names, or null if no column metadata is available
     */
    public synchronized String[] getDefaultColumnVarNames(int headerRow) {
        if (fColumnMetaData == null) return null;
        // When the requested row differs from the stored header row, the names are recomputed
        // synchronously on the calling thread for that row and the current target type.
        if (fColumnMetaData.getHeaderRow() != headerRow) {
            fColumnMetaData.updateDefaultColumnVariableNames(getParser(), headerRow, fTargetType);
        }
        // The names are copied into a mutable list so they can be padded: the last name is
        // repeated until the list reaches the column count, e.g. {"A","B"} with 4 columns gives
        // {"A","B","B","B"}. Padding reads the last element, so it needs at least one name
        // whenever the column count is larger.
        List<String> defaultColumnVariableNames = new ArrayList<String>(Arrays.asList(fColumnMetaData.getDefaultColumnVariableNames()));
        for (int i = defaultColumnVariableNames.size(); i < getColumnCount(); i++) {
            defaultColumnVariableNames.add(defaultColumnVariableNames.get(defaultColumnVariableNames.size() - 1));
        }
        // If the list were empty, toArray would hand back the supplied one-element array with its
        // single entry set to null.
        return defaultColumnVariableNames.toArray(new String[1]);
    }
    
    /**
     * True when any configured rule's class is applied to the table's current selection; a null
     * rule list counts as no active rules.
     */
    boolean areRulesActive(ImportTable table) {
        if (fRules == null) return false;
        for (WorksheetRule r : fRules) {
            if (table.isRuleClassAppliedToSelection(r.getClass())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same test as above, restricted to rules of the given type.
     */
    boolean areRulesActive(ImportTable table, WorksheetRule.RuleType type) {
        if (fRules == null) return false;
        for (WorksheetRule r : fRules) {
            if (r.getType() == type && table.isRuleClassAppliedToSelection(r.getClass())) {
                return true;
            }
        }
        return false;
    }
    
    protected abstract void rebuild(int rows, int columns);
    
    protected abstract Object getParser();

    //Default sizes for internal blocks.
    protected final static int DEFAULT_ROWBLOCKSIZE = 100;
    protected final static int DEFAULT_COLUMNBLOCKSIZE = 64;
    /**
     * Every index-to-block mapping below divides by these sizes, so blocks already cached stay
     * keyed by the sizes that were in force when they were stored.
     */
    protected int fRowblocksize = DEFAULT_ROWBLOCKSIZE;
    protected int fColumnblocksize = DEFAULT_COLUMNBLOCKSIZE;
    
    //For non-windowed paths (text, etc.)
    protected final static int[] NONWINDOWED_SHEETSIZE = new int[] {2500, 100};
    
    protected final static int MAX_BLOCKS = 10;
    
    /**
     * Both arrays hold {rows, columns} and {startRow, startColumn}; setSheetDimensions changes
     * their elements in place rather than replacing the arrays.
     */
    protected volatile int[] fDimensions = new int[] { 0, 0 };
    protected volatile int[] fStartCell = new int[] { 0, 0 };
    
    /**
     * Keyed by block coordinates from getPointForIndices (x is the row block, y the column block).
     * It must be assigned before any lookup, since the methods here dereference it directly.
     */
    protected HashMap<Point, SpreadsheetDataSection> fBlockCache;
    protected volatile boolean fTableStructureInitialized = false;
    /**
     * A single slot: a newer request stored through setQueuedItem replaces any request still
     * waiting.
     */
    protected volatile MatlabUpdateRequest fQueuedUpdateRequest;
    /**
     * Set while a queued request is being run in MATLAB and cleared by matlabCallback when nothing
     * more is queued.
     */
    protected volatile boolean fMatlabBusy = false;
    protected volatile Point fCurrentMatlabBlock;
    /**
     * Nearest cached block, reused for placeholder values on every miss until a cache hit while
     * MATLAB is idle clears it.
     */
    protected SpreadsheetDataSection fTemporaryBlockCache;
    /**
     * Reports whether the most recent getValueAt call returned a placeholder instead of cached
     * data.
     */
    protected volatile boolean fTransitionaryValue = false;
    
    //Rules
    protected List<WorksheetRule> fRules = new ArrayList();
    
    /**
     * Vector is synchronized, so listeners can be added from other threads; dispatch works on a
     * snapshot array.
     */
    public List<WorksheetCachedDataListener> fWorksheetCachedDataListeners = new Vector();
    
    //Transient state for exclude rules
    protected List<Integer> fExcludedRows = new ArrayList();
    protected List<Integer> fExcludedColumns = new ArrayList();
    /**
     * Maps an excluded row or column to the first rule found to exclude it.
     */
    protected HashMap<Integer, WorksheetRule> fExcludedRowsRuleMap = new HashMap();
    protected HashMap<Integer, WorksheetRule> fExcludedColumnsRuleMap = new HashMap();
    /**
     * Selected intervals last used by updateExclusions; clearing them forces the next call to
     * recompute.
     */
    protected List<int[]> fCachedSelectedRowIntervals = new ArrayList();
    protected List<int[]> fCachedSelectedColumnIntervals = new ArrayList();
    
    /**
     * Holds {startrow, startcol, endrow, endcol} as passed to setInitialSelection.
     */
    protected int[] fInitialSelection;
    
    protected ImportClient.TargetType fTargetType = ImportClient.TargetType.COLUMNVECTORS;
    
    protected static int LARGECELLCOUNT = 2000000;
    
    protected synchronized void setQueuedItem(MatlabUpdateRequest req) {
        fQueuedUpdateRequest = req;
    }
    
    private synchronized MatlabUpdateRequest getQueuedUpdateRequest() {
        return fQueuedUpdateRequest;
    }
    
    protected abstract void makeCallToMatlab(MatlabUpdateRequest req);
    
    /**
     * Integer division picks the block, e.g. row 250 and column 70 map to Point(2, 1) with the
     * default 100×64 blocks.
     */
    protected Point getPointForIndices(int row, int column) {
        return new Point(row / fRowblocksize, column / fColumnblocksize);
    }
    
    /**
     * Rounds down to the block boundary, e.g. row 250 gives 200.
     */
    private int getStartOfRowBlock(int row) {
        return (row / fRowblocksize) * fRowblocksize; 
    }
    
    /**
     * Takes the start of the next block minus one, e.g. row 250 gives 300 - 1 = 299.
     */
    private int getEndOfRowBlock(int row) {
        return getStartOfRowBlock(row + fRowblocksize) - 1;
    }
    
    /**
     * Column 70 gives 64 with the default width of 64.
     */
    private int getStartOfColumnBlock(int column) {
        return (column / fColumnblocksize) * fColumnblocksize; 
    }
    
    /**
     * Column 70 gives 128 - 1 = 127.
     */
    private int getEndOfColumnBlock(int column) {
        return getStartOfColumnBlock(column + fColumnblocksize) - 1;
    }
    
    protected static final String DATETIME_NAT = "NaT";
    
    /**
     * Picks the cached block nearest to the target block by Euclidean distance between block
     * coordinates. A block lying further right adds the column count and a block lying further
     * down adds the row count, so blocks above or to the left are preferred. For target (2,1),
     * block (1,1) scores 1, while block (3,1) scores 1 plus the row count. Returns null when the
     * cache is empty.
     */
    protected SpreadsheetDataSection getClosestSpreadsheetDataSection(int row, int column) {
        SpreadsheetDataSection retval = null;
        Point pnt = getPointForIndices(row,column);
        double minDist = Double.MAX_VALUE;

        for (Point p : fBlockCache.keySet()) {
            double distance = p.distance(pnt);
            distance += (p.y-pnt.y > 0) ? getColumnCount() : 0;
            distance += (p.x-pnt.x > 0) ? getRowCount() : 0;
            if (distance < minDist) {
                retval = fBlockCache.get(p);
                minDist = distance;
            }
        }
        return retval;
    }
    
    
    /**
     * Exact lookup of the block holding the cell, or null if it is not cached.
     */
    protected SpreadsheetDataSection getValueDataSection(int row, int column) {
        Point pnt = getPointForIndices(row,column);
        return (fBlockCache.containsKey(pnt)) ? fBlockCache.get(pnt) : null;
    }

    
    /**
     * Replacing the rules clears the cached selection intervals so that the next updateExclusions
     * call rebuilds the exclusion lists under the new rules.
     */
    void setWorksheetRules(List<WorksheetRule> rules) {
        fRules = rules;
        
        /* invalidate selected interval cache */
        fCachedSelectedRowIntervals.clear();
        fCachedSelectedColumnIntervals.clear();
        fCachedSelectedRowIntervals.clear();
        fCachedSelectedColumnIntervals.clear();
    }
    
    List<WorksheetRule> getWorksheetRules() {
        return fRules;
    }
    
    protected void setInitialSelection(int startrow, int startcol, int endrow, int endcol) {
        fInitialSelection = new int[] {startrow, startcol, endrow, endcol};
    }
    
    int[] getInitialSelection() {
        return fInitialSelection;
    }
    
    boolean isTransitionaryValue() {
        return fTransitionaryValue;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // Reset on every call so that isTransitionaryValue describes only this call.
        fTransitionaryValue = false;
        //Request a new worksheet chunk based on the block-sizes.
        //Render data values from the cached chunks, and only the cached chunks.
        Object retval = ""; //blank default
        SpreadsheetDataSection ds = getValueDataSection(row, column);
        
        // A dirty block still supplies its stale value; a missing block produces a placeholder.
        // Both cases fall through to request a fresh block.
        if (ds == null || ds.isRulesDirty()) {
            if (ds != null && ds.isRulesDirty()) {
                //Row exclusions may not have updated - use whatever value we have.
                retval = ds.getValueAt(row, column);
            } else {
                //Use the nearest cached chunk as a temporary value.
                fTransitionaryValue = true;
                Point pnt = getPointForIndices(row,column);
                // The nearest block is chosen once and reused for later misses, so placeholders
                // come from one consistent block while requests are pending.
                if (fTemporaryBlockCache == null) {
                    fTemporaryBlockCache = getClosestSpreadsheetDataSection(row, column);
                }

                if (fTemporaryBlockCache != null) {
                    // Reads the cell at the same offset inside the temporary block. For example,
                    // with 100-row blocks, row 250 (block 2) read from a block starting at row 100
                    // (block 1) becomes 250 + 100*(1-2) = 150, which is offset 50 in both.
                    int sectionScale = 1;
                    Point sectionPnt = new Point(fTemporaryBlockCache.getStartRow() / fRowblocksize, fTemporaryBlockCache.getStartColumn() / fColumnblocksize);
                    Object object = fTemporaryBlockCache.getValueAt(row+fRowblocksize*(sectionScale*(sectionPnt.x-pnt.x)), column+fColumnblocksize*(sectionScale*(sectionPnt.y-pnt.y)));
                    // Wrapping in TempData lets the caller tell a placeholder from real data.
                    retval = new TempData(object);
                }
            }
            // Only in-range cells trigger a request. The block bounds are shifted to MATLAB's
            // one-based indices, e.g. row 250 and column 70 request rows 201..300 and columns
            // 65..128; the end of a block is not clamped to the sheet size here.
            if (row < getRowCount() && column < getColumnCount())
                requestValueFromMatlab(getStartOfRowBlock(row) + 1, getStartOfColumnBlock(column) + 1, getEndOfRowBlock(row) + 1, getEndOfColumnBlock(column) + 1); // MATLAB starts ONE
        } else {
            if ((row < getRowCount()) && (column < getColumnCount())) {
                retval = ds.getValueAt(row, column);
                // While a request is running, the temporary block is kept so that placeholders
                // stay stable; once MATLAB is idle, the next miss picks the nearest block afresh.
                if (!fMatlabBusy) {
                    //The data is in the cache - reset the temporary cached block so that subsequent preloads have the best data.
                    fTemporaryBlockCache = null;
                }
            }
        }
        
        //Special case for scalars - wrap as a complex scalar.
        if ((retval instanceof double[]) && (((double[]) retval).length == 1)) {
            // TempData applies the same conversion to placeholder values.
            retval = ComplexScalarDouble.valueOf(((double[]) retval)[0]);
        }

        return retval;
    }
    
    /**
     * Delegates to the cached block and returns null when the cell's block is not cached.
     */
    Object getConvertedValueAt(int row, int column) {
        SpreadsheetDataSection ds = getValueDataSection(row, column);
        return (ds != null) ? ds.getConvertedValueAt(row, column) : null;
    }
    
    Object getReplacedValueAt(int row, int column) {
        SpreadsheetDataSection ds = getValueDataSection(row, column);
        return (ds != null) ? ds.getReplacedValueAt(row, column) : null;
    }
    
    abstract Object getParsedValueAt(int row, int column);

    Class getRuleClassAt(int row, int column) {
        SpreadsheetDataSection ds = getValueDataSection(row, column);
        return (ds != null) ? ds.getRuleClassAt(row, column) : null;
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        //Override, if specialized column-types are needed (e.g., numeric sorting).
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return fDimensions[1];
    }

    @Override
    public String getColumnName(int column) {
        // Column headers are one-based, so column 0 is shown as "1".
        return Integer.toString(column + 1);
    }

    @Override
    public int getRowCount() {
        return fDimensions[0];
    }
    
    /**
     * Overwrites the array elements rather than the references, so holders of the arrays see the
     * new values.
     */
    protected void setSheetDimensions(int rows, int columns, int fStartRow, int fStartColumn) {
        fDimensions[0] = rows;
        fDimensions[1] = columns;
        fStartCell[0] = fStartRow;
        fStartCell[1] = fStartColumn;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Runs the MATLAB call asynchronously on the MATLAB thread and returns immediately. Failures
     * are only printed, and nothing is delivered back to the event thread.
     */
    void setTextType(final String textType) {
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() {
                try {
                    // Quotes are doubled so the value stays inside the MATLAB char literal.
                    Matlab.mtEval("internal.matlab.importtool.server.ImportUtils.getSetTextType('" + String.valueOf(textType).replace("'", "''") + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            public void runOnAWTEventDispatchThread(Object o) {
            }
        }.start();
    }
    

    /**
     * Describes one block request; subclasses fill in the bounds (-1 when unset) and rules, and
     * mtFeval produces the section on the MATLAB thread.
     */
    protected abstract static class MatlabUpdateRequest {
        AbstractColumnMetaData iColumnMetaData;
        protected int iStartRow = -1;
        protected int iEndRow = -1;
        protected int iStartCol = -1;
        protected int iEndCol = -1;
        protected List<WorksheetRule> iRules = new ArrayList<WorksheetRule>();
        
        
        protected abstract SpreadsheetDataSection mtFeval();
        
        AbstractColumnMetaData getColumnMetaData() {
            return iColumnMetaData;
        }
        
    }
    
    /**
     * Bridges one request from the MATLAB thread back to the model's matlabCallback on the event
     * thread.
     */
    private static class MatlabRunnable implements Runnable {
        private MatlabUpdateRequest iQueuedUpdateRequest;
        private AbstractFileTableModel iReqester;
        
        MatlabRunnable(AbstractFileTableModel requester, MatlabUpdateRequest queuedUpdateRequest) {
            iReqester = requester;
            iQueuedUpdateRequest = queuedUpdateRequest;
        }
        
        @Override
        public void run() {
            //mtFeval back to the event thread
            try {
                // The section is computed on the MATLAB thread and handed to the event thread. A
                // failure is logged and the callback runs without a section.
                final SpreadsheetDataSection spreadsheetDataSection = iQueuedUpdateRequest.mtFeval();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        iReqester.matlabCallback(spreadsheetDataSection);
                    }
                });
            } catch (Exception ex) {
                Log.log(ex.toString());
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The callback still runs on failure so that matlabCallback can start the
                        // next queued request or clear the busy flag.
                        iReqester.matlabCallback(null);
                    }
                });
            }
        }
        
    }

    /**
     * Compares element by element with Arrays.equals, so the interval order matters; e.g. [[0,5]]
     * equals [[0,5]] but not [[0,4]].
     */
    private static boolean compareIntArrayLists(List<int[]> l1, List<int[]> l2) {
        if (l1.isEmpty() && l2.isEmpty()) return true;
        if (l1.size() != l2.size()) return false;
        for (int i=0; i<l1.size(); i++) {
            if (!Arrays.equals(l1.get(i), l2.get(i))) return false;
        }
        return true;
    }
    
    private void updateExclusions(IntervalSelectionModel rowSelectionModel, IntervalSelectionModel colSelectionModel) {
        /* row and column count calls use this method - only update if the selected cells have changed */
        if (compareIntArrayLists(fCachedSelectedRowIntervals, rowSelectionModel.getSelectedIntervals()) &&
            compareIntArrayLists(fCachedSelectedColumnIntervals, colSelectionModel.getSelectedIntervals())) {
            return;
        }
        // Stores the current intervals so that repeated calls with the same selection return at
        // the check above.
        fCachedSelectedRowIntervals = rowSelectionModel.getSelectedIntervals();
        fCachedSelectedColumnIntervals = colSelectionModel.getSelectedIntervals();
        
        // Exclusions are rebuilt from scratch for the new selection.
        fExcludedRows.clear();
        fExcludedColumns.clear();
        fExcludedRowsRuleMap.clear();
        fExcludedColumnsRuleMap.clear();
        
        //Only evaluate exclude rules in selected cells.
        for (WorksheetRule r : fRules) {
            // Rules are visited in list order, so a row or column is mapped to the first rule that
            // excludes it.
            if (r.isRowExcludeType() || r.isColumnExcludeType()) {
                
                //If the active exclusion rule is for the header, we always exclude that row.
                if (r instanceof HeaderRowExcludeRule) {
                    // The header row is inserted at the sorted position given by binarySearch: for
                    // [3,7] and header 5, the search returns -2 and -1-(-2) = 1 places it between
                    // them.
                    int headerRow = getTopHeaderRow();
                    int headerIdx = Collections.binarySearch(fExcludedRows, headerRow);
                    if (headerIdx < 0)
                        fExcludedRows.add(-1-headerIdx, headerRow);
                    fExcludedRowsRuleMap.put(headerRow, r);
                    continue;
                }
                
                // Only clean blocks are scanned, and only cells that are both row-selected and
                // column-selected are tested.
                for (SpreadsheetDataSection s : fBlockCache.values()) {
                    if (s.isRulesDirty()) continue;
                    for (int row = s.getStartRow(); row <= s.getEndRow(); row++) {
                        if (rowSelectionModel.isSelectedIndex(row)) {
                            for (int column = s.getStartColumn(); column <= s.getEndColumn(); column++) {
                                if (colSelectionModel.isSelectedIndex(column)) {
                                    if (r.isRowExcludeType()) {    
                                        // A row is added once. A cell in an already excluded
                                        // column does not count toward excluding its row, and the
                                        // block must report the cell as excluded.
                                        int idx = Collections.binarySearch(fExcludedRows, row);
                                        if (idx < 0) {
                                            if (Collections.binarySearch(fExcludedColumns, column) < 0) {
                                                if (s.getRowExcludedRuleAt(row, column)) {
                                                    fExcludedRows.add(-1-idx, row);
                                                    if (!fExcludedRowsRuleMap.containsKey(row))
                                                        fExcludedRowsRuleMap.put(row, r);
                                                }
                                            }
                                        }
                                    } else if (r.isColumnExcludeType()) {
                                        // The column branch mirrors the row branch: cells in
                                        // already excluded rows do not count, and the insertion
                                        // point comes from the same search.
                                        if (Collections.binarySearch(fExcludedColumns, column) >= 0) continue; //already excluded
                                        int idx = Collections.binarySearch(fExcludedColumns, column);
                                        if (rowSelectionModel.isSelectedIndex(row)) {
                                            if (Collections.binarySearch(fExcludedRows, row) < 0) {
                                                if (s.getColumnExcludedRuleAt(row, column)) {
                                                    fExcludedColumns.add(-1-idx, column);
                                                    if (!fExcludedColumnsRuleMap.containsKey(column))
                                                        fExcludedColumnsRuleMap.put(column, r);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns -1 when any selected cell lies outside the cache; otherwise the count includes the
     * header row whenever a header-exclude rule is active.
     */
    int getExcludedRowCount(IntervalSelectionModel rowSelectionModel, IntervalSelectionModel colSelectionModel) {
        if (!isSelectionInCachedArray(rowSelectionModel, colSelectionModel)) {
            return -1; //Unknown - not in cached windows.
        }
        updateExclusions(rowSelectionModel, colSelectionModel);
        return fExcludedRows.size();
    }
    
    int getExcludedColumnCount(IntervalSelectionModel rowSelectionModel, IntervalSelectionModel colSelectionModel) {
        if (!isSelectionInCachedArray(rowSelectionModel, colSelectionModel)) {
            return -1; //Unknown - not in cached windows.
        }
        
        updateExclusions(rowSelectionModel, colSelectionModel);
        return fExcludedColumns.size();
    }
    
    /**
     * Shortcuts to INCLUDED when no row-exclude rule exists. Both models must be
     * IntervalSelectionModel instances, because they are cast for updateExclusions.
     */
    ExcludedState isRowExcluded(int row, ListSelectionModel rowModel, ListSelectionModel colModel) {
        
        boolean found = false;
        for (WorksheetRule r : fRules) {
            if (r.isRowExcludeType()) {
                found = true;    
                break;
            }
        }
        
        if (!found) {
            return ExcludedState.INCLUDED;
        }
        
        // A column selection wider than one column block is not evaluated, e.g. columns 0..64 pass
        // (span 64) but 0..65 do not.
        if (colModel.getMaxSelectionIndex() - colModel.getMinSelectionIndex() > fColumnblocksize) {
            return ExcludedState.UNKNOWN; //Not enough information.
        }
        
        /* cache values if unknown at this value */
        updateExclusions((IntervalSelectionModel) rowModel, (IntervalSelectionModel) colModel);
        if (Collections.binarySearch(fExcludedRows, row) >= 0) {
            return ExcludedState.EXCLUDED;
        } else {
            
            // A row not in the excluded list counts as INCLUDED only when a clean cached block
            // covers it; otherwise the answer is UNKNOWN.
            for (SpreadsheetDataSection s : fBlockCache.values()) {
                if (s.isRulesDirty()) continue;
                if (s.getStartRow() <= row && s.getEndRow() >= row)
                    return ExcludedState.INCLUDED;
            }
        }
        
        return ExcludedState.UNKNOWN;
    }
    
    /**
     * Answers from the maps built by the latest updateExclusions call; null means no rule was
     * recorded for that row.
     */
    WorksheetRule getRowExclusionRule(int row) {
        if (fExcludedRowsRuleMap.containsKey(row)) {
            return fExcludedRowsRuleMap.get(row);
        }
        return null;
    }
    
    WorksheetRule getColumnExclusionRule(int column) {
        if (fExcludedColumnsRuleMap.containsKey(column)) {
            return fExcludedColumnsRuleMap.get(column);
        }
        return null;
    }
    
    protected boolean isColumnExcludeRules() {
        for (WorksheetRule r : fRules) {
            if (r.isColumnExcludeType()) {
                return true;    
            }
        }
        return false;
    }
    
    boolean allowColumnExcludeRuleEvaluation(ListSelectionModel rowModel) {
        // Allows evaluation when the selected row span is at most one block, e.g. rows 0..100 pass
        // with 100-row blocks.
        return rowModel.getMaxSelectionIndex() - rowModel.getMinSelectionIndex() <= fRowblocksize;
    }
    
    /**
     * Follows the same logic as isRowExcluded with rows and columns swapped; the row span limit
     * comes from allowColumnExcludeRuleEvaluation.
     */
    ExcludedState isColumnExcluded(int column, ListSelectionModel rowModel, ListSelectionModel colModel) {
        //Check to see if we have any column-exclude rules...
        if (!isColumnExcludeRules()) {
            return ExcludedState.INCLUDED;
        }
        
        if (!allowColumnExcludeRuleEvaluation(rowModel)) {
            return ExcludedState.UNKNOWN;
        }
        
        /* cache values if unknown at this value */
        updateExclusions((IntervalSelectionModel) rowModel, (IntervalSelectionModel) colModel);
        if (Collections.binarySearch(fExcludedColumns, column) >= 0) {
            return ExcludedState.EXCLUDED;
        } else {
            for (SpreadsheetDataSection s : fBlockCache.values()) {
                if (s.isRulesDirty()) continue;
                if (s.getStartColumn() <= column && s.getEndColumn() >= column)
                    return ExcludedState.INCLUDED;
            }
        }
        return ExcludedState.UNKNOWN;
    }

    void reset() {
        // Blocks are marked dirty rather than dropped, so getValueAt keeps showing their stale
        // values until fresh sections replace them.
        for (SpreadsheetDataSection s : fBlockCache.values()) {
            s.setRulesDirty(true);
        }
        Point currentBlock = fCurrentMatlabBlock;
        SpreadsheetDataSection lastSection = null;
        if (currentBlock != null) {
            lastSection = fBlockCache.get(currentBlock);
        }
        // The current block is read before being cleared, so the re-request targets it. Without a
        // current block, the first block (rows 1..100 and columns 1..64 with the default sizes) is
        // requested.
        fCurrentMatlabBlock = null;
        // When MATLAB is unavailable, nothing is requested and the blocks stay dirty.
        if (Matlab.isMatlabAvailable()) {
            if (lastSection != null)
                requestValueFromMatlab(lastSection.getStartRow() + 1, lastSection.getStartColumn() + 1, lastSection.getEndRow() + 1, lastSection.getEndColumn() + 1);
            else
                requestValueFromMatlab(getStartOfRowBlock(0) + 1, getStartOfColumnBlock(0) + 1, getEndOfRowBlock(0) + 1, getEndOfColumnBlock(0) + 1); // MATLAB starts ONE
        }
    }
    
    protected abstract void requestValueFromMatlab(int startRow, int startColumn, int endRow, int endColumn);

    protected void updateBlockCache(SpreadsheetDataSection datasection) {
        int startRow = datasection.getStartRow();
        int startCol = datasection.getStartColumn();
        Point p = getPointForIndices(startRow, startCol);
        // The key comes from the section's start cell, so a fresh section replaces the dirty one
        // for the same block.
        fBlockCache.put(p, datasection);
    }
    
    /**
     * Evaluates each rule through a synchronous Matlab.mtFeval call and returns per-cell arrays:
     * types[i] is the class of the first rule that matched cell i, and values[i] is its
     * replacement value (exclude rules set only the type). The row of cell i is i / iBlockSize,
     * e.g. i=130 with iBlockSize 64 is row 2; rows listed in iExcludedRows get no type.
     */
    protected static Pair<Class[], Object[]> getRuleResults(Object[] data, double[] numbers, String[] text, List<WorksheetRule> rules, int iBlockSize, List<Integer> iExcludedRows, List<Integer> iPartialRows) {
        Class[] types = new Class[data.length];
        Object[] values = new Object[data.length];
                    
        for (WorksheetRule r : rules) {
            try {
                //Short circuit - we know that this rule will remove rows, so we don't
                //need to test for anything else.
                if (r.getType() == WorksheetRule.RuleType.COLUMNEXCLUDE || r.getType() == WorksheetRule.RuleType.ROWEXCLUDE) {
                    //Exclude rules return two values.
                    Object[] returnvals = (Object[]) Matlab.mtFeval("feval", new Object[] {r.getStringApplyFcn(), r, numbers, data, text}, 2);
                    // Exclude rules return two masks: the first is used for full rows, the second
                    // for rows listed in iPartialRows.
                    boolean[] exclusions = (boolean[]) returnvals[0];
                    boolean[] str_exclusions = (boolean[]) returnvals[1];

                    for (int i=0; i<exclusions.length; i++) {
                        int rowAt = i / iBlockSize; //TODO - allow for column exclude evaluation...
                        if (iExcludedRows.contains(rowAt)) {
                            exclusions[i] = false;
                            continue;
                        }
                        // An earlier rule already claimed this cell, so later rules never override
                        // it.
                        if (types[i] != null) continue;
                        if (iPartialRows.contains(rowAt)) {
                            if (str_exclusions[i]) {
                                types[i] = r.getClass(); // Evaluate row-exclude here.
                            }
                        } else if (exclusions[i]) {
                            types[i] = r.getClass(); // Evaluate row-exclude here.
                        }
                    }
                    continue;
                }
                
                // Replacement rules return four arrays: numeric values with validity flags, then
                // values and flags used for partial rows.
                Object[] retvals = (Object[]) Matlab.mtFeval("feval", new Object[] {r.getStringApplyFcn(), r, numbers, text, data}, 4);
                
                // If any returned array has an unexpected type, this rule contributes nothing.
                if ((retvals[0] instanceof double[])
                    && (retvals[1] instanceof boolean[])
                    && (retvals[2] instanceof double[])
                    && (retvals[3] instanceof boolean[])) {
                    
                    double[] nums = (double[]) retvals[0];
                    boolean[] nums_valid = (boolean[]) retvals[1];
                    double[] str_values = (double[]) retvals[2];
                    boolean[] str_valid = (boolean[]) retvals[3];
                    
                    for (int i=0; i<nums_valid.length; i++) {
                        int rowAt = i / iBlockSize; //TODO - allow for column exclude evaluation...
                        if (iExcludedRows.contains(rowAt)) {
                            nums_valid[i] = false;
                            continue;
                        }
                        if (types[i] != null) continue;
                        if (iPartialRows != null && iPartialRows.contains(rowAt)) {
                            if (str_valid[i]) {
                                types[i] = r.getClass();
                                values[i] = str_values[i];
                            }
                        } else if (nums_valid[i]) {
                            types[i] = r.getClass();
                            values[i] = nums[i];
                        }
                    }
                }
            } catch (Exception e) {
                // A failing rule is logged, and the remaining rules are still evaluated.
                Log.log(e.toString());
            }
        }
        
        return new Pair(types, values);
    }
    
    boolean isUntreatedAt(int row, int column) {
        SpreadsheetDataSection s = getValueDataSection(row, column);
        if (s == null || s.isRulesDirty()) {
            //Data that is not in the windowed cache is reported as treated.
            return false;
        } else {
            return s.isUntreatedAt(row, column);    
        }
    }
    
    /**
     * Same as the two-argument form, passing ignoreAutoRules through to the block.
     */
    boolean isUntreatedAt(int row, int column, boolean ignoreAutoRules) {
        SpreadsheetDataSection s = getValueDataSection(row, column);
        if (s == null || s.isRulesDirty()) {
            return false;
        } else {
            return s.isUntreatedAt(row, column, ignoreAutoRules);    
        }
    }
    
    /**
     * Scans each pair of selected row and column intervals against each cached block and returns
     * true at the first included, untreated cell. Rectangles here use x for rows and y for
     * columns.
     */
    boolean containsUntreatedCells(IntervalSelectionModel rowSel, IntervalSelectionModel colSel) {
        List<int[]> selectedRowIntervals = rowSel.getSelectedIntervals();
        List<int[]> selectedColIntervals = colSel.getSelectedIntervals();
        for (int[] ri : selectedRowIntervals) {
            for (int[] ci : selectedColIntervals) {
                for (SpreadsheetDataSection s : fBlockCache.values()) {
                    Rectangle requestedRegion = new Rectangle(ri[0], ci[0], ri[1]-ri[0]+1,ci[1]-ci[0]+1);
                    Rectangle cachedRegion = new Rectangle(s.getStartRow(), s.getStartColumn(), s.getEndRow()-s.getStartRow()+1, s.getEndColumn()-s.getStartColumn()+1);
                    Rectangle intersectingRegion = cachedRegion.intersection(requestedRegion);
                    // When the regions do not overlap, the intersection has non-positive width or
                    // height, so the loops below do nothing.
                    if (intersectingRegion == null) continue;
                    // Column exclusion is resolved once per block region; columns whose state is
                    // UNKNOWN are treated as not included.
                    final List<Integer> includedCols = new ArrayList<Integer>();
                    for (int column = (int)intersectingRegion.getMinY(); column < (int)intersectingRegion.getMaxY(); column++) {
                        if (isColumnExcluded(column, rowSel, colSel) == ExcludedState.INCLUDED) {
                            includedCols.add(column);
                        }
                    }
                    // The loops run from min to max exclusive, which covers exactly the cells in
                    // the intersection.
                    for (int row = (int) intersectingRegion.getMinX(); row < (int)intersectingRegion.getMaxX(); row++) {
                        if (isRowExcluded(row, rowSel, colSel) == ExcludedState.INCLUDED) {
                            for (Integer col : includedCols) {
                                if (isUntreatedAt(row, col)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /* returns true if all of the selected region is in the cached array */
    boolean isSelectionInCachedArray(IntervalSelectionModel rowSel, IntervalSelectionModel colSel) {
        List<int[]> selectedRowIntervals = rowSel.getSelectedIntervals();
        List<int[]> selectedColIntervals = colSel.getSelectedIntervals();
        for (int[] ri : selectedRowIntervals) {
            for (int[] ci : selectedColIntervals) {
                // Sums the overlapping cells from every cached block and compares the sum with the
                // interval's area, e.g. 10 rows by 5 columns need 50 cached cells.
                int cellCount = 0;
                for (SpreadsheetDataSection s : fBlockCache.values()) {
                    cellCount += s.getInterectingCellCount(ri[0], ci[0], ri[1]-ri[0]+1, ci[1]-ci[0]+1);
                }
                if (cellCount < (ri[1]-ri[0]+1)*(ci[1]-ci[0]+1)) return false; 
            }
        }
        return true;
    }
    
    void matlabCallback(SpreadsheetDataSection section) {
        // Must run on the event thread, where MatlabRunnable posts it; a null section means the
        // request failed.
        assert SwingUtilities.isEventDispatchThread();
        if (section != null) {
            updateBlockCache(section);
        }
        // The structure event fires on each callback until one arrives with nothing queued.
        if (!fTableStructureInitialized) {
            fireTableStructureChanged();
            
            //Only mark the structure as initialized once no further update is queued.
            if (fQueuedUpdateRequest == null)
                fTableStructureInitialized = true;
        } 
        
        // New data can change rule results, so the interval caches are cleared to make the next
        // exclusion query recompute.
        fCachedSelectedRowIntervals.clear();
        fCachedSelectedColumnIntervals.clear();
        
        fireWorksheetCachedDataListeners(new EventObject(this));
        final MatlabUpdateRequest fQueuedUpdateRequestF = getQueuedUpdateRequest();
        if (fQueuedUpdateRequestF != null) {
            fMatlabBusy = true;
            // The slot is emptied before dispatch, so a request arriving while this one runs is
            // queued for the next callback.
            setQueuedItem(null);
            
            Matlab.whenMatlabReady(new MatlabRunnable(this, fQueuedUpdateRequestF));
        } else {
            fMatlabBusy = false;
        }
    }
    
    abstract Object[] importData(String[] targetVars, String[] qualifiedOldNames, String importType, String[][] variableCells, int duplicateVarMode, Component context) throws Exception;
    
    public synchronized void setTargetType(ImportClient.TargetType targetType) {
        // Names are recomputed only when the type actually changes and column metadata exists.
        boolean targetTypeChanged = !(targetType.equals(fTargetType));
        fTargetType = targetType;
        
        if (targetTypeChanged && fColumnMetaData != null) {
            updateDefaultColumnVariableNames(fColumnMetaData.getHeaderRow());
        }
    }
    
    private synchronized void updateDefaultColumnVariableNames(final int headerRow) {
        // The old names are captured before the worker runs, so the event-thread half can skip the
        // table event when nothing changed.
        final String[] oldDefaultVarNames = fColumnMetaData.getDefaultColumnVariableNames();
        MatlabWorker mw = new MatlabWorker<String[]>() {
            @Override
            public String[] runOnMatlabThread() {
                return fColumnMetaData.updateDefaultColumnVariableNames(getParser(), headerRow, fTargetType);
            }
            
            @Override
            public void runOnAWTEventDispatchThread(String[] defaultColumnVarNames) {
                if (Arrays.equals(oldDefaultVarNames, defaultColumnVarNames)) return;
                fireTableChanged(new TableModelEvent(AbstractFileTableModel.this));
            }
        };
        
        // Without MATLAB, both halves run synchronously on the calling thread, and any exception
        // is ignored.
        if (!Matlab.isMatlabAvailable()) {
            try {
                mw.runOnAWTEventDispatchThread(mw.runOnMatlabThread());
            } catch (Exception ex) {}
        } else {
            mw.start();
        }
    }
    
    /**
     * Marks placeholder values copied from a neighbouring block; single-element double arrays are
     * stored as ComplexScalarDouble.
     */
    static class TempData {
        Object iData;
        
        TempData(Object data) {
            if ((data instanceof double[]) && (((double[]) data).length == 1)) {
                iData = ComplexScalarDouble.valueOf(((double[]) data)[0]);
            } else {
                iData = data;
            }
        }
        
        Object getData() {
            return iData;
        }
        
        public String toString() {
            return (iData != null) ? iData.toString() : "";
        }
    }
    
    public interface WorksheetCachedDataListener {
        //Something in the cached data was changed.
        public void worksheetCachedDataChanged(EventObject event);  
    }
    
    public void addWorksheetCachedDataListener(WorksheetCachedDataListener listener) {
        // A listener that is already registered is not added twice.
        if (!fWorksheetCachedDataListeners.contains(listener)) {
            fWorksheetCachedDataListeners.add(listener);
        }
    }

    public void removeWorksheetCachedDataListener(WorksheetCachedDataListener listener) {
        fWorksheetCachedDataListeners.remove(listener);
    }
    
    public void fireWorksheetCachedDataListeners(EventObject event) {
        if (fWorksheetCachedDataListeners.isEmpty()) return;
        
        // Dispatching over a snapshot array lets listeners add or remove listeners without
        // disturbing this pass.
        WorksheetCachedDataListener[] listeners = fWorksheetCachedDataListeners.toArray(new WorksheetCachedDataListener[1]);
        for (WorksheetCachedDataListener listener : listeners) {
            listener.worksheetCachedDataChanged(event);
        }
    }
}
