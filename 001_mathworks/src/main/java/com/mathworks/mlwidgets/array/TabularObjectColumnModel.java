package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TabularObjectColumnModel implements TableColumnModel, PropertyChangeListener {

    /**
     * Keyed by table column index, filled lazily by getColumn, and cleared whenever the variable
     * layout changes.
     */
    private volatile Map<Integer, TableColumn> fColumnMap = Collections.synchronizedMap(new HashMap<Integer, TableColumn>());
    protected ListSelectionModel fSelectionModel;

    /**
     * For each column fVariableNames and fVariableIndices are used to contain
     * the array index of the matlab array displayed in that column along with
     * its name
     */
    private volatile String[] fVariableNames;
    private volatile String[] fVariableClasses;
    private volatile boolean[] fIsCellString;
    private volatile int[] fCharArrayWidths; // Number of characters per row of
    // char array
    private volatile int[] fColumnIndices;
    private volatile int[] fVariableIndices;
    /**
     * Set by the constructor and changed only by addColumn and removeColumn; it can differ from
     * the data column count.
     */
    private int fColumnCount = -1;
    protected EventListenerList fListenerList = new EventListenerList();
    protected int fTotalColumnWidth;
    private MatlabWorker<Object> fColumnHeaderUpdater;
    private String fVarName;
    private VarEditorDataProxy fDataProxy = null;

    // Startup fields
    public static final int DEFAULT_COLUMN_WIDTH = 75;
    public static final int DEFAULT_DATETIME_WIDTH = 125; // wider than default
    private static final int MAX_COLUMN_WIDTH = 200; // Maximum computed width
    // for any single column

    private static Font sDefaultFont;

    /**
     * Stored for callers only; nothing in this class reads it.
     */
    private boolean fTableIsAdjusting = false;
    // Store column widths by variable name.
    // Used to maintain column size when other columns are sorted or changed.
    // Volatile to ensure up-to-date variables are used on EDT and MATLAB Thread
    private volatile Map<String, Integer> fColumnWidths = new HashMap<String, Integer>();
    // Font to compute preferred column header width
    private volatile Font fCurrentFont = null;
    // Column widths adjusted for the font size.
    private volatile int fDefaultColWidthFontAdjusted;
    private volatile int fDatetimeColWidthFontAdjusted;

    // This flag is on while MATLAB thread is updating the table.  Used to
    // activate blocking of certain types of on-EDT updates.
    private boolean fUpdateInProgress = false;

    static {
        // Without MATLAB there is no look-and-feel font to use, so a fixed fallback font is used.
        if (Matlab.isMatlabAvailable()) {
            sDefaultFont = UIManager.getFont("TextField.font");
        } else {
            sDefaultFont = new Font("Dialog", Font.PLAIN, 10);
        }
    }

    public enum ClassType {
        NUMERIC, CATEGORICAL, CELL, CHAR, DATETIME, DURATION, CALENDAR_DURATION, STRING
    }

    /**
     * TabularObjectColumnModel parameterized constructor
     * @param columnCount as column count
     * @param varName as variable name
     * @param dataProxy as data proxy
     */
    TabularObjectColumnModel(int columnCount, String varName, VarEditorDataProxy dataProxy) {
        fColumnCount = columnCount;
        fDataProxy = dataProxy;
        fSelectionModel = new TabularObjectColumnSelectionModel();
        fSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                fireColumnSelectionChanged(e);
            }
        });
        fVarName = varName;
        fColumnHeaderUpdater = new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() {
                try {
                    Object result = fDataProxy.getColumnNamesAndMetaData(fVarName);
                    if (result != null && result instanceof Object[]) {
                        Object[] resultArray = (Object[])result;
                        // Element 4 is cast below without a type check, so a result whose fifth
                        // element is not a double[] throws and is swallowed by the catch.
                        if (resultArray.length >= 5 && resultArray[0] instanceof String[] && resultArray[2] instanceof String[] && resultArray[1] instanceof double[] && resultArray[3] instanceof boolean[]) { //should be fields/fieldCls
                            String[] fields = (String[])resultArray[0];
                            String[] fieldClasses = (String[])resultArray[2];
                            double[] fieldIndices = (double[])resultArray[1];
                            int[] colIndices = new int[fieldIndices.length];

                            for (int i = 0; i < fieldIndices.length; i++) {
                                // MATLAB indices are one-based doubles; subtracting 1 makes them
                                // zero-based column offsets.
                                colIndices[i] = (int)fieldIndices[i] - 1;
                            }

                            boolean[] isCellString = (boolean[]) resultArray[3];
                            double[] charArrayWidths = (double[])resultArray[4]; // size for char array variables in table;
                            // empty otherwise.
                            int[] charWidth = new int[charArrayWidths.length];
                            for (int i = 0; i < charWidth.length; i++) {
                                charWidth[i] = (int)charArrayWidths[i];
                            }
                            setVariableProperties(fields, fieldClasses, colIndices, isCellString, charWidth);
                        }
                    }
                } catch (Exception e) {
                    return null;
                }

                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object arg) {
                ((TabularObjectColumnSelectionModel)fSelectionModel).fireValueChanged(0, 0, false);
            }

        };

        // Convert (zoom) the default widths for the current font size.
        fDefaultColWidthFontAdjusted = ArrayUtils.getTableColumnWidthForFont(DEFAULT_COLUMN_WIDTH);
        fDatetimeColWidthFontAdjusted = ArrayUtils.getTableColumnWidthForFont(DEFAULT_DATETIME_WIDTH);

    }

    /**
     * Map a MATLAB class name to its ClassType.
     * @param classType (String) MATLAB class name
     * @return (ClassType) matching class type, NUMERIC if none matches
     */
    private static ClassType getClassType(String classType) {
        ClassType classCell;
        switch (classType) {
            case "categorical":
            case "ordinal":
            case "nominal":
                classCell = ClassType.CATEGORICAL;
                break;
            case "char":
                classCell = ClassType.CHAR;
                break;
            case "cell":
                classCell = ClassType.CELL;
                break;
            case "datetime":
                classCell = ClassType.DATETIME;
                break;
            case "duration":
                classCell = ClassType.DURATION;
                break;
            case "calendarDuration":
                classCell = ClassType.CALENDAR_DURATION;
                break;
            case "string":
                classCell = ClassType.STRING;
                break;
            default:
                classCell = ClassType.NUMERIC;
        }
        return classCell;
    }

    /**
     * Return information for the current selection, in selection order
     * @return list of VariableInfo objects
     */
    public List<VariableInfo> getSelectedVariableInfo() {
        int[] selected;
        if (fSelectionModel instanceof TabularObjectColumnSelectionModel) {
            selected = ((TabularObjectColumnSelectionModel)fSelectionModel).getOrderedSelection();
        } else {
            selected = getSelectedColumns();
        }
        return getSelectedVariableInfo(selected);
    }

    /**
     * Returns array index of variables in order selected by using ctrl / shift
     * select.
     *
     * @return array
     */
    public int[] getOrderedSelection() {
        int[] selected;
        if (fSelectionModel instanceof TabularObjectColumnSelectionModel) {
            selected = ((TabularObjectColumnSelectionModel)fSelectionModel).getOrderedSelection();
        } else {
            selected = getSelectedColumns();
        }
        return selected;
    }

    /**
     * Update the name of this class's associated variable
     * @param newName (String) new varible name
     */
    public void rename(String newName) {
        fVarName = newName;
    }

    /**
     * Get variable info for indices supplied
     * @param selected (int[]) select index array
     * @return List of VariableInfo describing value of selection.
     */
    protected synchronized List<VariableInfo> getSelectedVariableInfo(int[] selected) {
        // Updating... or done.
        if (fVariableNames == null || fVariableNames.length == 0){
            return null;
        }
        List<VariableInfo> infoList = new ArrayList<VariableInfo>();
        for (int col : selected) {

            // Guard against column indices beyond what is defined by our named variables.
            if (col >= 0 && col < fVariableIndices.length) {
                int varIndex = fVariableIndices[col];
                String name = fVariableNames[fVariableIndices[col]];
                ClassType classt = getClassType(fVariableClasses[fVariableIndices[col]]);
                // varIndex + 1 always exists because fColumnIndices has one more entry than there
                // are variables. The range is start-inclusive, end-exclusive.
                VariableInfo newVarInfo = new VariableInfo(name, new int[]{fColumnIndices[varIndex], fColumnIndices[varIndex + 1]}, classt);
                // Avoid duplicate entries for sub-column selections of the same variable.
                if (!infoList.contains(newVarInfo)) {
                    infoList.add(newVarInfo);
                }
            }
        }
        if (infoList.isEmpty()) {
            return null;
        }
        return infoList;
    }

    /**
     * Return logical index within matlab array based on the jtable column selection
     * Assumes we are not spanning arrays.
     * @return (int[]) array of selected indices to return
     */
    int[] getSelectedIndices() {
        List<Integer> selectedList = new ArrayList<Integer>();
        if (fVariableIndices != null) {
            int[] selectedColumns = getSelectedColumns();
            for (int selectedColumn: selectedColumns) {
                // A multi-column variable contributes its index only once, however many of its
                // columns are selected.
                if (selectedColumn < fVariableIndices.length && !selectedList.contains(fVariableIndices[selectedColumn])) {
                    selectedList.add(fVariableIndices[selectedColumn]);
                }
            }
        }
        int[] selected = new int[selectedList.size()];
        for (int i = 0; i < selectedList.size(); i++) {
            selected[i] = selectedList.get(i);
        }
        return selected;
    }

    /**
     * Return number of columns of displayed data
     * @return (int) number of columns of data
     */
    int getVariableColumnCount() {
        if (fColumnIndices == null) {
            return 0;
        }
        // The last boundary is the total number of data columns; it is 0 until metadata arrives.
        return fColumnIndices[fColumnIndices.length - 1];
    }

    /**
     * Return boolean indicating if numeric selection
     * @return (boolean) Boolean indicating if numeric selection
     */
    public boolean isNumericSelection() {
        return isSelectionClassType(ClassType.NUMERIC);
    }

    /**
     * Return boolean indicating if char array selection
     * @return (boolean) boolean indicating if char array selection
     */
    public boolean isCharArraySelection() {
        return isSelectionClassType(ClassType.CHAR);
    }

    /**
     * Return boolean indicating if selection provided matches class type
     * provided.
     * @param classType (ClassType) class type
     * @return (boolean) true if all selected columns have the class type
     */
    private boolean isSelectionClassType(ClassType classType) {
        // Updating... or done.  Or uninitialized
        if (fVariableClasses == null || fVariableClasses.length == 0) {
            return false;
        }
        int[] columns = getSelectedColumns();
        for (int column: columns) {
            int varIdx = getGroupIndex(column);
            if (varIdx < fVariableClasses.length) {
                if (getClassType(fVariableClasses[varIdx]) != classType) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Return variable summary for specific column
     * @param column (int) column
     * @param rows (int) rows
     * @return (String) Variable summary
     */
    String getVariableSummary(int column, int rows) {
        // Here column is used as a variable index into the per-variable arrays, not as a table
        // column.
        if ("char".equals(fVariableClasses[column])) {
            return Integer.toString(rows) + "x" + Integer.toString(fCharArrayWidths[column]) + " char";
        } else {
            // The width is the distance between this variable's boundary and the next.
            int columns = fColumnIndices[column + 1] - fColumnIndices[column];
            return Integer.toString(rows) + "x" + Integer.toString(columns) + " " + fVariableClasses[column];
        }
    }

    /**
     * Return variable name for the column
     * @param column (int) column
     * @return (String) variable name
     */
    synchronized String getVariableName(int column) {
        if (fVariableNames == null || column >= fVariableNames.length || column < 0) {
            return null;
        }
        return fVariableNames[column];
    }

    /**
     * Set named header content for column
     * @param column (int) column
     * @param namedcontent (NamedHeaderContent) named content
     */
    synchronized void setNamedHeaderContentForColumn(int column, TabularObjectHeaderRenderer.NamedHeaderContent namedcontent) {
        getColumn(column).setHeaderValue(namedcontent);
        int variableIndex = getGroupIndex(column);
        // getGroupIndex maps the table column to its variable, so renaming any sub-column renames
        // the whole variable.
        fVariableNames[variableIndex] = namedcontent.getName();
    }

    /**
     * Get class for the column
     * @param column (int) column
     * @return (String) class
     */
    public String getVariableMatlabClass(int column) {
        String variableClassCell = null;
        if (fVariableClasses != null && column < fVariableClasses.length && column >= 0) {
            variableClassCell = fVariableClasses[column];
        }
        return variableClassCell;
    }

    /**
     * Return boolean indicating if variable in cell string
     * @param variableIndex (int) variable index
     * @return (boolean) boolean indicating if variable in cell string
     */
    boolean isVariableCellStr(int variableIndex) {
        return fIsCellString[variableIndex];
    }

    /**
     * Return boolean indicating if sort enabled
     * @return (boolean) boolean indicating if sort enbaled as boolean
     */
    public boolean isSortEnabled() {
        int[] logInd = getSelectedIndices();
        if (logInd == null || logInd.length == 0){
            return false;
        }
        for (int i : logInd) {
            // Sorting is refused for cell arrays that are not cellstr, and for calendarDuration.
            if ("cell".equals(fVariableClasses[i]) && !isVariableCellStr(i)) {
                return false;
            }
            if ("calendarDuration".equals(fVariableClasses[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return boolean indicating if sort enabled
     * @param column (int) column
     * @return (boolean) boolean indicating if sort enbaled as boolean
     */
    boolean isSortEnabled(int column) {
        int variableIndex = getGroupIndex(column);
        // getGroupIndex returns -1 for a negative column, which disables sorting.
        if(variableIndex<0){
            return false;
        }
        if ("cell".equals(fVariableClasses[variableIndex]) && !isVariableCellStr(variableIndex)) {
            return false;
        }
        if ("calendarDuration".equals(fVariableClasses[variableIndex])) {
            return false;
        }
        return true;
    }

    /**
     * Return boolean indicating if cell string is selected
     * @return (boolean) boolean indicating if cell string selected as boolean
     */
    public boolean isCellStringSelected() {
        int[] logInd = getSelectedIndices();
        if (logInd != null && logInd.length == 1) {
            return isVariableCellStr(logInd[0]);

        }
        return false;
    }

    /**
     * Return boolean indicating if string is selected
     * @return (boolean) boolean indicating if string selected as boolean
     */
    public boolean isStringSelected() {
        int[] logInd = getSelectedIndices();
        if (logInd != null && logInd.length == 1) {
            return fVariableClasses[logInd[0]].equals("string");
        }
        return false;
    }

    /**
     * Return variable count
     * @return number of variables to display
     */
    int getVariableCount() {
        // One fewer than the boundaries, because the final entry only marks the end.
        return (fColumnIndices != null) ? (fColumnIndices.length - 1) : 0;
    }

    /**
     * Return boolean indicating if a variable spanning column is selected
     * @return (boolean) if a variable spanning column is selected as boolean
     */
    public boolean isSingleSpanningColumnSelected() {
        if (getSelectedColumnCount() <= 1) {
            return false;
        }
        // More than one column is selected, and min and max share a variable, so the selection
        // lies inside a single multi-column variable.
        return getGroupIndex(getSelectionModel().getMinSelectionIndex()) == getGroupIndex(getSelectionModel().getMaxSelectionIndex());
    }

    /**
     * Return boolean indicating if ungrouped columns are selected
     * This can happen if the individual columns of an array are interspersed with
     * sorted columns.
     *
     * @return (boolean) if ungrouped columns are selected
     */
    public boolean isUngroupedIntervalSelected() {
        if (getSelectionModel().isSelectionEmpty()) {
            return false;
        }
        int minSelection = getSelectionModel().getMinSelectionIndex();
        int maxSelection = getSelectionModel().getMaxSelectionIndex();
        // Fewer selected columns than the min to max span means there are gaps, which do not count
        // as one interval.
        if (getSelectedColumns().length < maxSelection - minSelection + 1){
            return false;
        }
        int startIndex = getGroupIndex(minSelection);
        int endIndex = getGroupIndex(maxSelection);
        if (endIndex <= startIndex) {
            return false;
        }
        if (fVariableClasses == null || endIndex > fVariableClasses.length - 1) {
            return false;
        }
        ClassType startType = getClassType(fVariableClasses[startIndex]);
        for (int i = startIndex + 1; i <= endIndex; i++) {
            // Any multi-column variable inside the range disqualifies it; only single-column
            // variables of one class form an ungrouped run.
            if (fColumnIndices[i + 1] - fColumnIndices[i] > 1) {
               return false;
            }
            if (getClassType(fVariableClasses[i]) != startType) {
                return false;
            }
        }
        return true;
    }

    boolean isSpanningColumn(int column) {
        int[] interval = getGroupColumnInterval(column);
        return interval != null && interval.length == 2 && interval[1] - interval[0] > 1;
    }

    /**
     * Return start column and end column of column index, with end column exclusive.
     * For example, given a variable spanning 3 columns, getGroupColumnInterval
     * with any of the 3 columns as input will return a an open interval such as
     * [2,5].
     *
     * @param column (int) column value as integer
     * @return values as array
     */
    int[] getGroupColumnInterval(int column) {
        if (fColumnIndices == null) {
            return new int[] {column , column };
        }
        // Boundaries ascend, so a binary search finds the group. The interval end is exclusive:
        // with boundaries [0,3,5], column 4 gives [3,5].
        int searchValue = Arrays.binarySearch(fColumnIndices, column);
        if (searchValue >= 0 && searchValue <= fColumnIndices.length - 2) {
            return new int[] {fColumnIndices[searchValue], fColumnIndices[searchValue + 1]};
        }
        // An exact hit on the final boundary is one past the last data column, so a single-column
        // interval is returned.
        if (searchValue == fColumnIndices.length - 1) {
            return new int[]{fColumnIndices[searchValue], fColumnIndices[searchValue] + 1};
        }
        // Else searchValue < 0
        int insertionPoint = -searchValue - 1;
        if (insertionPoint < fColumnIndices.length) {
            return new int[] {fColumnIndices[insertionPoint - 1], fColumnIndices[insertionPoint]};
        } else {
            return new int[]{column, column + 1 };
        }
    }

    /**
     * Return value needed to map column to index into variable array for accessing info such as cell
     * string, class type, etc.
     * @param column (int) column
     * @return (int) value needed to map column to index into variable array for accessing info such as cell
     */
    public int getGroupIndex(int column) {
        if (fColumnIndices == null) {
            return column;
        }
        // An exact hit means column is the first column of that variable. A miss gives the
        // insertion point, and the variable is the one before it.
        int searchValue = Arrays.binarySearch(fColumnIndices, column);
        if (searchValue >= 0 && searchValue <= fColumnIndices.length - 1) {
            return searchValue;
        }
        //Else searchValue < 0
        int insertionPoint = -searchValue - 1;
        if (insertionPoint < fColumnIndices.length) {
            return insertionPoint - 1;
        } else {
            // Columns past the last variable are numbered on from the variable count, one per
            // column. With boundaries [0,3,5] and column 6, that gives 6 - 5 + 2 = 3.
            return column - fColumnIndices[fColumnIndices.length - 1] + fColumnIndices.length - 1;
        }
    }

    /**
     * Get column for an index
     * @param variableIndex (int) variable index
     * @return (int) column associated with index
     */
    int getStartColumn(int variableIndex) {
        // Returns -1 once metadata exists but variableIndex is past the last variable. It returns
        // variableIndex itself only when there is no metadata.
        if (fColumnIndices != null && fColumnIndices.length - 1 > variableIndex) {
            return fColumnIndices[variableIndex];
        }
        if (fColumnIndices != null && fColumnIndices.length != 0) {
           return -1;
        }
        return variableIndex;
    }

    /**
     * Get group column width for index
     * @param index (int) index
     * @return (int) width of column
     */
    public int getGroupColumnWidth(int index) {
        if (index < 0) {
            return 0;
        }
        int[] interval = getGroupColumnInterval(index);
        if (interval == null) {
            return 0;
        }
        int firstColumn = interval[0];
        // When the interval has a single entry, the group is one column wide; otherwise the end is
        // exclusive, hence the - 1.
        int lastColumn = interval[0];
        if (interval.length > 1) {
            lastColumn = interval[1] - 1;
        }
        int width = 0;
        for (int column = firstColumn; column <= lastColumn; column++) {
            width += getColumn(column).getWidth();
        }
        return width;
    }

    /**
     * Get data and update properties
     * @param varName (String) variable name
     */
    void updateData(String varName) {
        fVarName = varName;
        fColumnHeaderUpdater.start();
    }

    private synchronized void setVariableProperties(String[] variableNames, String[] variableClasses, int[] cols,
            boolean[] isVariableCellString, int[] charWidths) {
        if (variableNames == null || variableClasses == null || cols == null || isVariableCellString == null) {
            return; // Not ready yet.
        }

        // Only update display if necessary.
        if (Arrays.equals(variableNames, fVariableNames) && Arrays.equals(variableClasses, fVariableClasses) &&
                Arrays.equals(fColumnIndices, cols) && Arrays.equals(fIsCellString, isVariableCellString) &&
                Arrays.equals(fCharArrayWidths, charWidths)) {
            return;
        }
        // Cached TableColumns index the old layout and would give wrong headers and widths, so
        // they are dropped before the new arrays are installed.
        fColumnMap.clear();
        // Removal is only announced when there was an earlier non-empty layout to remove.
        if (Matlab.isMatlabAvailable() && fVariableNames != null && fVariableNames.length > 0) {
            // The event range is built now from the old variable count, before fVariableNames is
            // replaced below.
            final TableColumnModelEvent eRemove = new TableColumnModelEvent(this, 0, fVariableNames.length - 1);
            MJUtilities.invokeLater(new Runnable () {
                public void run() {
                    fireColumnRemoved(eRemove);
                }
            });
        }
        fVariableNames = variableNames;
        fVariableClasses = variableClasses;
        // cols holds one more entry than there are variables: entry i is variable i's first column
        // and the last entry is the total count. colIndices arrives already shifted to zero-based.
        fColumnIndices = cols;
        fIsCellString = isVariableCellString;
        fCharArrayWidths = charWidths;
        // The last boundary is the total data column count, so fVariableIndices has one entry per
        // data column mapping it back to its variable. Boundaries [0,2,3] give [0,0,1].
        fVariableIndices = new int[fColumnIndices[cols.length - 1]];
        for (int i = 0; i < fColumnIndices.length - 1; i++) {
            for (int j = fColumnIndices[i]; j < fColumnIndices[i + 1]; j++) {
                fVariableIndices[j] = i;
            }
        }
        if (Matlab.isMatlabAvailable()) {
            // Removal and addition are both queued to the EDT, so listeners see them in that
            // order, after the fields have changed.
            final TableColumnModelEvent eAdd = new TableColumnModelEvent(this, 0, fVariableNames.length - 1);
            MJUtilities.invokeLater(new Runnable () {
                public void run() {
                    fireColumnAdded(eAdd);
                }
            });
        }
    }

    /**
     * Get the number of currently defined columns
     * @return (int) number of columns
     */
    public int getColumnCount() {
        return fColumnCount;
    }

    /**
     * Add the TableColumn to the given model
     * @param column (TableColumn)
     */
    public void addColumn(TableColumn column) {
        // Only the count changes; the column object is ignored because columns are made on demand
        // in getColumn.
        ++fColumnCount;
    }

    /**
     * Remove a column from the column model so it doesn't appear.
     * @param column (TableColumn)
     */
    public void removeColumn(TableColumn column) {
        // The count never goes below zero, and columns at or past the current count are ignored.
        if (column.getModelIndex() < fColumnCount) {
            if (fColumnCount > 0) {
                --fColumnCount;
            }
        }
    }

    /**
     * not currently supported
     */
    public void moveColumn(int columnIndex, int newIndex) {
    }

    /**
     * not currently supported
     */
    public void setColumnMargin(int newMargin) {
    }

    /**
     * Get columns
     * @return (Enumeration<TableColumn>) Enumeration of column enum
     */
    public Enumeration<TableColumn> getColumns() {
        return new ColumnEnumeration();
    }

    /**
     * Get Column Index for an object
     * @param identifier (Object)
     * @return (int) column index
     */
    public synchronized int getColumnIndex(Object identifier) {
        int iRetVal = -1;
        // A name match returns the variable's first column. An unknown identifier throws, as
        // TableColumnModel requires.
        for (int i = 0; i < fVariableNames.length; i++) {
            if (fVariableNames[i].equals(identifier)) {
                iRetVal = fColumnIndices[i];
                break;
            }
        }
        if (iRetVal < 0) {
            throw new IllegalArgumentException("Identifier not found");
        }

        return iRetVal;
    }

    /**
     * Get TableCOlumn for given index
     * @param columnIndex (int) column index
     * @return (TableColumn)
     */
    public synchronized TableColumn getColumn(int columnIndex) {
        return getColumn(columnIndex, fDefaultColWidthFontAdjusted);
    }

    /**
     * Protected getColumn - subclasses can call with their own default column width
     * @param columnIndex (int) column index
     * @param defaultColumnWidth (int) default column width
     * @return (TableColumn) column
     */
    protected synchronized TableColumn getColumn(int columnIndex, int defaultColumnWidth) {
        // Negative indices get a fresh column that is never cached or listened to.
        if (columnIndex < 0) {
            return new TableColumn(columnIndex, defaultColumnWidth);
        }
        TableColumn column = fColumnMap.get(columnIndex);

        // No entry in our cache, so create a new one
        if (column == null) {
            column = new TableColumn(columnIndex, getDefaultColumnWidth(columnIndex));
            if (fVariableIndices != null && columnIndex < fVariableIndices.length) {
                column.setHeaderValue(new TabularObjectHeaderRenderer.NamedHeaderContent(fVariableIndices[columnIndex] + 1, fVariableNames[fVariableIndices[columnIndex]]));
                column.setIdentifier(fVariableNames[fVariableIndices[columnIndex]]);
                // The header text width plus the sort and filter icons plus 5 pixels of padding.
                // It is clamped below to between the class default and MAX_COLUMN_WIDTH.
                int tableColWidth = FontUtils.getTextWidth((fCurrentFont == null) ? sDefaultFont : fCurrentFont, // If font not set yet, use default.
                        fVariableNames[fVariableIndices[columnIndex]]) + TabularObjectHeaderRenderer.getIconWidths() + 5;
                int minWidth = TabularObjectHeaderRenderer.getIconWidths() + 5;
                int width = tableColWidth > getDefaultColumnWidth(columnIndex) ? tableColWidth : getDefaultColumnWidth(columnIndex);
                width = width < MAX_COLUMN_WIDTH ? width : MAX_COLUMN_WIDTH;
                Object name = column.getHeaderValue();
                if (name instanceof TabularObjectHeaderRenderer.NamedHeaderContent) {
                    String varName = ((TabularObjectHeaderRenderer.NamedHeaderContent)name).getName();
                    // A width saved by name in restoreWidths or earlier wins over the computed
                    // one, so widths survive re-sorts and layout changes.
                    width = (fColumnWidths.containsKey(varName)) ? fColumnWidths.get(varName) : width;
                }
                column.setPreferredWidth(width);
                column.setMinWidth(minWidth);
                // Only data columns are cached. Placeholder columns below are rebuilt on every
                // call and gain another property listener each time.
                fColumnMap.put(columnIndex, column);
            } else {
                if (fColumnIndices != null && fColumnIndices.length > 0 && columnIndex >= fColumnIndices[fColumnIndices.length - 1]) {
                    column = new TableColumn(columnIndex, defaultColumnWidth);
                    //boundary case for temporary update scenario
                    column.setHeaderValue(Integer.toString(fVariableNames.length + columnIndex - fColumnIndices[fColumnIndices.length - 1] + 1));
                } else {
                    column = new TableColumn(columnIndex, defaultColumnWidth);
                    column.setHeaderValue(Integer.toString(columnIndex + 1));
                }
            }
            // The model listens to its own columns so width changes reset fTotalColumnWidth.
            column.addPropertyChangeListener(this);
        }
        return column;
    }

    /**
     * not currently supported
     */
    public int getColumnMargin() {
        return 1;
    }

    /**
     * Get the index of the column at point x
     * @param x (int) point x
     * @return (int) index of column
     */
    public int getColumnIndexAtX(int x) {
        if (x < 0) {
            return -1;
        }

        TableColumn column;
        int currentColumn = 0;
        int columnCount = getColumnCount();

        for (currentColumn = 0; currentColumn < columnCount; currentColumn++) {
            // Uncached columns count at their default width, without creating a TableColumn.
            column = fColumnMap.get(currentColumn);
            if (column != null) {
                x -= column.getWidth();
            } else {
                x -= getDefaultColumnWidth(currentColumn);
            }

            if (x < 0) {
                return currentColumn;
            }
        }

        return -1;
    }

    public int getTotalColumnWidth() {
        // -1 marks the cached total as stale; propertyChange sets it after any width change.
        if (fTotalColumnWidth == -1) {
            fTotalColumnWidth = 0;
            int columnCount = getColumnCount();
            for (int counter = 0; counter < columnCount; ++counter) {
                TableColumn col = fColumnMap.get(counter);
                if (col != null) {
                    fTotalColumnWidth += col.getWidth();
                } else {
                    fTotalColumnWidth += getDefaultColumnWidth(counter);
                }
            }
        }
        return fTotalColumnWidth;
    }

    /**
     * Set the ListSelectionModel that will determine which cells are selected
     * @param newModel (ListSelectionModel) new model
     */
    public void setSelectionModel(ListSelectionModel newModel) {
        fSelectionModel = newModel;
    }

    /**
     * Get a handle into the list
     * @return (ListSelectionModel)
     */
    public ListSelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * not currently supported
     */
    public void setColumnSelectionAllowed(boolean flag) {
        // no-op
    }

    /**
     * Determine if column model selection is allowed
     * @return (boolean)
     */
    public boolean getColumnSelectionAllowed() {
        return true;
    }

    /**
     * Get variable name as string
     * @return (String) variable name
     */
    public String getVarName() {
        return fVarName;
    }

    /**
     * Get indices of the currently selected columns
     * @return (int[])
     */
    public int[] getSelectedColumns() {
        int loopStart = fSelectionModel.getMinSelectionIndex();
        int loopEnd = fSelectionModel.getMaxSelectionIndex();
        
        if (loopStart != -1 && loopEnd != -1) {
            int[] tmpSelected = new int[loopEnd - loopStart + 1];
            int selectedCount = 0;
            for (int i = loopStart; i <= loopEnd; ++i) {
                if (fSelectionModel.isSelectedIndex(i)) {
                    tmpSelected[selectedCount++] = i;
                }
            }
            int[] selected = new int[selectedCount];
            System.arraycopy(tmpSelected, 0, selected, 0, selectedCount);
            return selected;
        } else {
            return new int[0];
        }
    }

    /**
     * Get the count of currently selected columns
     * @return (int) selected column count
     */
    public int getSelectedColumnCount() {
        if (fSelectionModel != null) {
            int iMinIndex = fSelectionModel.getMinSelectionIndex();
            int iMaxIndex = fSelectionModel.getMaxSelectionIndex();
            int iSelectedCount = 0;
            // Finds the number of selected columns by looping through all of
            // the
            // columns that have been selected.
            for (int iCounter = iMinIndex; iCounter <= iMaxIndex; iCounter++) {
                if (fSelectionModel.isSelectedIndex(iCounter)) {
                    iSelectedCount++;
                }
            }
            return iSelectedCount;
        }
        return 0;
    }

    public void addColumnModelListener(TableColumnModelListener listener) {
        fListenerList.add(TableColumnModelListener.class, listener);
    }

    public void removeColumnModelListener(TableColumnModelListener listener) {
        fListenerList.remove(TableColumnModelListener.class, listener);
    }

    protected void fireColumnAdded(TableColumnModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = fListenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener) listeners[i + 1]).columnAdded(e);
            }
        }
    }

    protected void fireColumnRemoved(TableColumnModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = fListenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener) listeners[i + 1]).columnRemoved(e);
            }
        }
    }

    protected void fireColumnSelectionChanged(ListSelectionEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = fListenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener) listeners[i + 1]).columnSelectionChanged(e);
            }
        }
    }

    public void setTableIsAdjusting(boolean b) {
        fTableIsAdjusting = b;
    }

    public boolean getTableIsAdjusting() {
        return fTableIsAdjusting;
    }

    /**
     * When a column's width changes, invalidate the cached total column width
     * and notify listeners.
     *
     * @param evt
     *            PropertyChangeEvent describing change, we only care for
     *            width/preferredWidth.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if ("width".equals(propertyName) || "preferredWidth".equals(propertyName)) {
            fTotalColumnWidth = -1;
            fireColumnMarginChanged();
        }
    }

    /**
     * Notify listeners with a ChangeEvent; the margin itself is fixed.
     */
    protected void fireColumnMarginChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = fListenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener) listeners[i + 1]).columnMarginChanged(new ChangeEvent(this));
            }
        }
    }

    private class ColumnEnumeration implements Enumeration<TableColumn> {
        private int iEnumCounter = 0;

        public boolean hasMoreElements() {
            return iEnumCounter < fColumnCount;
        }

        public TableColumn nextElement() {
            if (iEnumCounter >= fColumnCount) {
                throw new NoSuchElementException();
            }
            TableColumn col = getColumn(iEnumCounter);

            iEnumCounter++;
            return col;
        }

    }
    
    /**
     * Subclass of DefaultListSelectionModel that allows us to maintain temporal
     * ordering of selected intervals.  Also, we override all functions that
     * set or modify selections to ensure that entire array sections are
     * considered as a single unit.
     *
     */
    class TabularObjectColumnSelectionModel extends DefaultListSelectionModel {
        private List<int[]> iIntervalTemporalOrder = new ArrayList<int[]>();
        public void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
            // While MATLAB is rebuilding the table, selection events are held back so the EDT does
            // not read half-updated metadata.
            if (!fUpdateInProgress) {
                super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            }
        }

        public void addSelectionInterval(int anchorIndex, int leadIndex) {
            // Expand selection to account for grouped columns.
            int[] range = getExpandedSelectionInterval(anchorIndex, leadIndex);
            // Each added interval is recorded in order so getOrderedSelection can report columns
            // in the order they were clicked.
            iIntervalTemporalOrder.add(new int[]{range[0], range[1]});
            super.addSelectionInterval(range[0], range[1]);
        }

        public void setSelectionInterval(int anchorIndex, int leadIndex) {
            int[] range = getExpandedSelectionInterval(anchorIndex, leadIndex);
            iIntervalTemporalOrder.clear();
            iIntervalTemporalOrder.add(new int[]{range[0],range[1]});
            super.setSelectionInterval(range[0], range[1]);
            
        }
        
        /**
         * Sets the selection exactly as given, with no expansion to whole variables.
         */
        void setRealSelectionInterval(int anchorIndex, int leadIndex){
            iIntervalTemporalOrder.clear();
            iIntervalTemporalOrder.add(new int[]{anchorIndex,leadIndex});
            super.setSelectionInterval(anchorIndex, leadIndex);
        }

        public void clearSelection() {
            iIntervalTemporalOrder.clear();
            super.clearSelection();
        }

        public void removeSelectionInterval(int index0, int index1) {
            int[] range = getExpandedSelectionInterval(index0, index1);
            // Removed ranges are carved out of the recorded intervals, which can trim or split
            // them.
            iIntervalTemporalOrder = getNewList(range,iIntervalTemporalOrder);
            super.removeSelectionInterval(range[0], range[1]);
        }

        public void removeIndexInterval(int index0, int index1) {
            int[] range = getExpandedSelectionInterval(index0, index1);
            // Removing indices shifts every later column, so the recorded order can no longer be
            // trusted and is dropped.
            iIntervalTemporalOrder.clear();
            super.removeIndexInterval(range[0], range[1]);
        }

        public int[] getOrderedSelection() {
            List<Integer> orderedList = new ArrayList<Integer>();
            // Intervals keep their direction, so a reversed interval is listed high to low.
            // Columns already seen are skipped, and contains makes this quadratic in the selection
            // size.
            for (int[] interval : iIntervalTemporalOrder) {
                if (interval[1] >= interval[0]) {
                    for (int i = interval[0]; i <= interval[1]; i++) {
                        if (!orderedList.contains(i)) {
                            orderedList.add(i);
                        }
                    }
                } else {
                    for (int i = interval[0]; i >= interval[1]; i--) {
                        if (!orderedList.contains(i)) {
                            orderedList.add(i);
                        }
                    }
                }
            }

            int[] ordered = new int[orderedList.size()];
            for (int i = 0; i < ordered.length; i++) {
                ordered[i] = orderedList.get(i);
            }
            return ordered;
        }

        /** 
         * Returns selection interval expanded so that all array columns are
         * chosen if any are chosen.
         * @param index0 selection start index
         * @param index1 selection end index
         * @return int[2] array with start and end of expanded interval.
         */
        private int[] getExpandedSelectionInterval(int index0, int index1) {
            // With fewer than two boundaries there is no group to expand to, so the interval
            // passes through unchanged.
            if (fColumnIndices == null || fColumnIndices.length < 2) {
                return new int[]{index0,index1};
            }
            boolean swapped = false;
            if (index1 < index0) {
                swapped = true;
                int temp = index0;
                index0 = index1;
                index1 = temp;
            }
            int struct1Index, struct2Index;
            // Columns past the last variable's end belong to no group and are kept as given.
            if (index0 > fColumnIndices[fColumnIndices.length - 1] - 1) {
                struct1Index = index0;
            }
            else if (index0 >= (fColumnIndices[fColumnIndices.length - 2])) {
                struct1Index = fColumnIndices[fColumnIndices.length - 2];
            } else {
                // Between two boundaries the binary search misses; -searchValue - 2 is the
                // boundary just below index0, the start of the group containing it. With
                // boundaries [0,3,5,6] and index0 = 4 the search returns -3, so the start is
                // fColumnIndices[1] = 3.
                int searchValue = Arrays.binarySearch(fColumnIndices, index0);
                if (searchValue < 0) {
                    if (-searchValue - 2 < fColumnIndices.length) {
                        struct1Index = fColumnIndices[-searchValue - 2];
                    } else {
                        struct1Index = fColumnIndices[fColumnIndices.length - 1];
                    }
                } else {
                    // Exact hit on group
                    struct1Index = index0;
                }
            }
            if (index1 > fColumnIndices[fColumnIndices.length - 1] - 1) {
                struct2Index = index1;
            }
            else if (index1 >= (fColumnIndices[fColumnIndices.length - 2])) {
                struct2Index = fColumnIndices[fColumnIndices.length - 1] - 1;
            } else {
                // Searching for index1 + 1 finds the next group start; one less than it is the
                // last column of the group holding index1. With boundaries [0,3,5,6] and index1 =
                // 1, the search for 2 returns -2, giving fColumnIndices[1] - 1 = 2.
                int searchValue = Arrays.binarySearch(fColumnIndices, index1 + 1);
                if (searchValue < 0) {
                    if (-searchValue - 1 < fColumnIndices.length) {
                        struct2Index = fColumnIndices[-searchValue - 1] - 1;
                    } else {
                        struct2Index = fColumnIndices[fColumnIndices.length - 1] - 1;
                    }
                } else {
                    struct2Index = index1;
                }
            }
            // The anchor and lead order the caller gave is restored, so a right-to-left drag keeps
            // its direction in the temporal order.
            if (swapped) {
                return new int[] {struct2Index, struct1Index};
            } else {
                return new int[] {struct1Index, struct2Index};
            }
        }
    }

    /**
     * Return a list with the intervals of oldStyleList that do not overlap the
     * range given by selectedInterval, an array containing start and end
     * positions.  Intervals that partly overlap are trimmed or split.
     *
     * @return resulting list of integer arrays containing connected intervals
     */
    private static List<int[]> getNewList(int[] selectedInterval, List<int[]> oldStyleList) {
        // The caller's array is swapped in place, so after this call it is in ascending order.
        if (selectedInterval[0] > selectedInterval[1]) {
            int temp = selectedInterval[1];
            selectedInterval[1] = selectedInterval[0];
            selectedInterval[0] = temp;
        }
        List<int[]> newList = new ArrayList<int[]>();
        for (int[] oldArray : oldStyleList) {
            boolean addOldArray = true;
            // Check for cases:
            if (oldArray[0] == selectedInterval[0] && oldArray[1] == selectedInterval[1]) {
               addOldArray = false;
            }
            // Adjacent intervals
            else if (selectedInterval[1] == oldArray[0]) {
                // Different previous value on lower end.
                ++oldArray[0];
            }
            // Adjacent intervals
            else if (selectedInterval[0] == oldArray[1]) {
                // Different previous value on upper end.
                if (oldArray[1] > 0) {
                    --oldArray[1];
                }
                // Protect against problem case [5 5]
                if (oldArray[1] < oldArray[0]) {
                    addOldArray = false;
                }
            }
            // Modified tail
            else if (selectedInterval[0] <= oldArray[0] && selectedInterval[1] > oldArray[0] && selectedInterval[1] < oldArray[1]) {
                newList.add(new int[] {selectedInterval[1] + 1, oldArray[1]});
                addOldArray = false;
            }
            // Two tail case
            else if (selectedInterval[0] > oldArray[0] && selectedInterval[1] < oldArray[1]) {
                newList.add(new int[] {oldArray[0], selectedInterval[0] - 1});
                newList.add(new int[] {selectedInterval[1] + 1, oldArray[1]});
                addOldArray = false;
            }
            // Top-clipped scenario
            else if (selectedInterval[0] > oldArray[0] && selectedInterval[0] < oldArray[1] && selectedInterval[1] >= oldArray[1]) {
                // A removal starting at column 0 leaves nothing below it to keep.
                if (selectedInterval[0] > 0) {
                    newList.add(new int[] {oldArray[0], selectedInterval[0] - 1});
                }
                addOldArray = false;
            }
            // Complete containment
            else if (selectedInterval[0] <= oldArray[0] && selectedInterval[1] >= oldArray[1]) {
                addOldArray = false;
            }
            if (addOldArray) {
                newList.add(oldArray);
            }
        }
        return newList;
    }

    /**
     * return variable indices
     * @return (int[]) variable indices
     */
    public int[] getVariableIndices() {
        return fVariableIndices;
    }

    /**
     * VariableInfo contains descriptive information for an array as well as a
     * column range on the table. ColumnRange is an open interval, with
     * startColumn inclusive, endColumn exclusive used to describe completely the
     * section of the data table represented by a given variable.
     */
    public static class VariableInfo {

        private String iVarName;
        private int[] iColumnRange;
        private ClassType iClassType;

        public VariableInfo(String varName, int[] columnRange, ClassType classType) {
            iVarName = varName;
            iColumnRange = columnRange;
            iClassType = classType;
        }

        /**
         * return variable name
         *
         * @return String variable name
         */
        String getVarName() {
            return iVarName;
        }

        /**
         * return variable column range, as defined in class description.
         *
         * @return range for column variables
         */
        int[] getColumnRange() {
            return iColumnRange;
        }

        /**
         * return variable ClassType
         *
         * @return ClassType enumeration
         */
        ClassType getClassType() {
            return iClassType;
        }

        /**
         * boolean isCharArray version of getClassType equality function
         *
         * @return true if char array
         */
        boolean isCharArray() {
            return getClassType() == ClassType.CHAR;
        }

        /**
         * equals: check equality on classType, name and column range
         *
         * @param variableInfo object to compare with
         * @return true if equal
         */
        @Override
        public boolean equals(Object variableInfo) {
            if (variableInfo == null || !(variableInfo instanceof VariableInfo)) {
                return false;
            }
            VariableInfo otherInfo = (VariableInfo) variableInfo;
            return getClassType().equals(otherInfo.getClassType()) && getVarName().equals(otherInfo.getVarName()) &&
                    Arrays.equals(getColumnRange(), otherInfo.getColumnRange());
        }

        @Override
        public int hashCode() {
            // Both terms hash the class type, and the name is left out. Equal objects still get
            // equal hashes, since the hash uses only fields that equals compares.
            return 10 * iClassType.hashCode() + 100 * getClassType().hashCode() + Arrays.hashCode(getColumnRange());
        }
    }

    /**
     * Restore column widths.
     * @param columnWidths HashMap of column header name to width
     */
    void restoreWidths(Map<String, Integer> columnWidths) {
        // The saved widths replace all earlier ones, so names left out lose their stored width for
        // columns built later.
        fColumnWidths.clear();
        fColumnWidths.putAll(columnWidths);
        int varColCount = getVariableColumnCount();
        for (int i = 0; i < varColCount; i++) {
            // getColumn fills the cache, so every data column is created here if it did not exist.
            Object headerVal = getColumn(i).getHeaderValue();
            if (headerVal instanceof TabularObjectHeaderRenderer.NamedHeaderContent) {
                String varName = ((TabularObjectHeaderRenderer.NamedHeaderContent)headerVal).getName();
                if (fColumnWidths.containsKey(varName)) {
                    int width = fColumnWidths.get(varName);
                    getColumn(i).setPreferredWidth(width);
                }
            }
        }
    }

    /**
     * Get default column width
     * @param col (int) column
     * @return (int) font-adjusted default width, wider for date and time columns
     */
    protected int getDefaultColumnWidth(int col) {
        if (fVariableIndices == null || fVariableClasses == null || col >= fVariableIndices.length) {
            return fDefaultColWidthFontAdjusted;
        }
        ClassType col_class = getClassType(fVariableClasses[fVariableIndices[col]]);
        // Date and time classes get the wider default, since their text is longer.
        if (col_class == ClassType.DATETIME || col_class == ClassType.DURATION || col_class == ClassType.CALENDAR_DURATION) {
            return fDatetimeColWidthFontAdjusted;
        } else {
            return fDefaultColWidthFontAdjusted;
        }
    }

    /**
     * Get column class type
     * @param column (int) column
     * @return ClassType column type
     */
    public ClassType getColumnClassType(int column) {
        // Columns outside the data, or any column before metadata arrives, count as numeric.
        if (fVariableIndices == null || fVariableClasses == null || column >= fVariableIndices.length) {
            return ClassType.NUMERIC;
        }
        return getClassType(fVariableClasses[fVariableIndices[column]]);
    }

    /**
     * Store the font so that it may be used for preferredWidth calculations
     * in the off-EDT processing path.
     */
    public void setFont(Font font) {
        // Read off the EDT in getColumn, hence the volatile field. Until it is set, sDefaultFont
        // is used.
        fCurrentFont = font;
    }

    /**
     * Used to control firing selection change events.
     * @param inProgress when true, suppress event firing.
     */
    public void setUpdateInProgress(boolean inProgress) {
        fUpdateInProgress = inProgress;
    }
}
