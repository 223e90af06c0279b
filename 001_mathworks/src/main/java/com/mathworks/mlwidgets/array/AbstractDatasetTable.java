/*
 * Provides a Swing table base for editing a MATLAB tabular variable in which one variable can span
 * several grouped display columns. The constructor builds the context-menu actions, installs a
 * grouped column model fed by a data proxy that the subclass creates, and wires up selection
 * listening. After that, updateForSelectionChange rebuilds the tail of the popup menu from the
 * current selection. Cut, copy, paste, insert, extract, group, ungroup and categorical conversion
 * each build MATLAB command strings from the row selection and the column model's group intervals.
 * Those strings are evaluated through the table model or MATLAB's execute services, mostly
 * deferred until MATLAB is idle.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLArrayEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.array.data.CategoricalScalar;
import com.mathworks.mlwidgets.array.data.DatetimeScalar;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.Log;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.data.StringScalar;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 * AbstractDatasetTable is the base class for a dataset.
 */
public abstract class AbstractDatasetTable extends TabularObjectTable
{

    /**
     * Kind of data the column selection holds, decided by getSelectionType with numeric checked
     * first, then char, and cell otherwise. It picks the label of the array-extract action and the
     * expression that createArrayVarFromSelection builds.
     */
    protected enum SelectionType {
        NUMERIC,
        CHAR,
        CELL
    }

    /**
     * Makes one new workspace variable per selected variable. updateForSelectionChange enables it
     * only when it receives a non-empty string array.
     */
    protected MJAbstractAction fExtractDatasetVariablesAction;

    /**
     * Submenu holding the extract actions. Its children are cleared and added again on each
     * selection change once the selection popup menu exists.
     */
    protected MJMenu fExtractMenu;

    /**
     * Copies the selection into a new variable of the table's own class. Its label resource key is
     * the class name plus ".newdataset", and cleanup sets it to null.
     */
    protected MJAbstractAction fExtractAction;

    /**
     * Extracts the selection as a plain array. Its displayed name is reset from the selection type
     * before each time it is offered.
     */
    protected MJAbstractAction fExtractDatasetVariableArrayAction;

    /**
     * Offered in the popup only when every row is selected and the column model reports a single
     * spanning column selected.
     */
    protected MJAbstractAction fUngroupVariableAction;

    /**
     * Offered in the popup only when every row is selected and the column model reports an
     * ungrouped interval selected.
     */
    protected MJAbstractAction fGroupVariableAction;

    /**
     * Offered only when every row of a cellstr or string selection is selected; it converts
     * exactly one selected variable.
     */
    protected MJAbstractAction fConvertToCategoricalAction;

    /**
     * Upper bound on how many extracted variables are opened in the Variable Editor; any further
     * new variables are still created but not opened.
     */
    private static final int MAX_OPEN_VARS = 5;

    public AbstractDatasetTable(TabularObjectTableModel varEditTableModel)
    {
        super (varEditTableModel);
        // The dataset table is built only for workspace 0; this is checked only when assertions
        // are enabled.
        assert (getVariable().getWorkspaceID() == 0);
        fBorderRenderer = new TabularObjectTable.BorderedCellRenderer(this);
        fExtractAction = new ExtractDatasetAction(ArrayUtils.getResource(
                        this.getMatlabClassName() + ".newdataset"));
        fExtractAction.setComponentName("ExtractDataset");
        fExtractDatasetVariableArrayAction = new ExtractDatasetVariableArrayAction();
        fExtractDatasetVariableArrayAction.setComponentName("ExtractMatlabArrays");
        fExtractDatasetVariablesAction = new ExtractDatasetVariablesAction();
        fExtractDatasetVariablesAction.setComponentName("ExtractSeparateArrays");
        fUngroupVariableAction = new UngroupVariableAction(this);
        fUngroupVariableAction.setComponentName("UngroupVariable");
        fGroupVariableAction   = new GroupVariableAction(this);
        fGroupVariableAction.setComponentName("GroupVariable");
        fConvertToCategoricalAction = new ConvertToCategoricalAction();
        fConvertToCategoricalAction.setComponentName("ConvertToNominal");
        GraphingActionFactory.addGraphingActionListener( this );
        setupDeleteActions(getMatlabClassName());
        // Passing null disables every extract action and the extract menu. The popup-menu part of
        // the method is skipped while fSelectionPopupMenu is still null.
        updateForSelectionChange(null);
        setupTableHeader("DatasetTableHeader");
        // Must run before the column model is built, because the column model constructor receives
        // fDataProxy.
        createDataProxy();
        fTabularObjectColumnModel = new TabularObjectColumnModel(getColumnCount(),
                getVariableName(), fDataProxy);
        // Column selection changes reach the shared list selection listener fLSL through the new
        // column model's selection model.
        fTabularObjectColumnModel.getSelectionModel().addListSelectionListener(fLSL);
        // Column metadata is fetched from MATLAB only when MATLAB is running, so the table can
        // still be constructed without it.
        if (Matlab.isMatlabAvailable()) {
            fTabularObjectColumnModel.updateData(getVariableName());
        }
        setColumnModel(fTabularObjectColumnModel);
        getTableHeader().setUI(new GroupHeaderUI());
        setupColumnModelListener();
        getInsertAction().setEnabled(false);
        setupCellEditorListener();
        // JTable's terminateEditOnFocusLost client property ends an active cell edit when focus
        // leaves the table.
        putClientProperty("terminateEditOnFocusLost", true);
    }

    protected abstract void createDataProxy();

    /**
     * Samples x positions across the visible rectangle in steps of half the header icon width and
     * records each distinct column index, in left-to-right order. For example, an icon width of 20
     * and a visible rect from x 0 to width 300 probes 0, 10, 20 and so on up to 300.
     */
    private Collection<Integer> getVisibleColumnsIndices()
    {
        Collection <Integer> columnIndicesVisible = new ArrayList<Integer>();

        Rectangle visRect = getVisibleRect();
        int increment = TabularObjectHeaderRenderer.getIconWidths()/2;
        for (int index = visRect.x; index <= (int)visRect.getWidth(); index += increment) {
            Integer columnIndex = getTabularObjectColumnModel().getColumnIndexAtX(index);
            // Several samples usually land in the same column, so duplicates are dropped before
            // the index is recorded.
            if (!columnIndicesVisible.contains(columnIndex)) {
                columnIndicesVisible.add(columnIndex);
            }
        }
        return columnIndicesVisible;
    }

    // Spread the width of each visible spanning group evenly over its columns; the last
    // column of the group takes the remainder.
    public void adjustVisibleColumnWidths()
    {
        // Works only on columns found by sampling the visible area, so groups scrolled out of view
        // keep their widths.
        Collection<Integer> columnIndicesVisible = getVisibleColumnsIndices();
        Collection<Integer> guardColumnsVisited = new ArrayList<Integer>();
        for(Integer spanningColumnIndex : columnIndicesVisible){
            int[] interval = getTabularObjectColumnModel().getGroupColumnInterval(spanningColumnIndex);
            // The group interval is half-open [start, end), so a single-column variable gives a
            // count of 1 and is skipped.
            int spanningColumnCount = interval[1] - interval[0];
            // Every column of a group that was already redistributed is recorded, so later samples
            // that fall in the same group do not spread its width again.
            if (spanningColumnCount > 1 && !guardColumnsVisited.contains(spanningColumnIndex)) {
                int currentWidth  = getTabularObjectColumnModel().getGroupColumnWidth(spanningColumnIndex);
                // Example: a group 103 pixels wide over 4 columns gives 25 to each of the first
                // three columns and 25 + 3 = 28 to the last, so the total stays 103.
                int adjustedWidth = currentWidth/spanningColumnCount;
                int lastAdjustedColumnWidth = adjustedWidth +
                        (currentWidth - (adjustedWidth * spanningColumnCount));
                for (int column = interval[0]; column < interval[1]-1; column++) {
                    getTabularObjectColumnModel().getColumn(column).setPreferredWidth(adjustedWidth);
                    // Both the preferred width and the current width are set, so the next layout
                    // pass does not restore the old width.
                    getTabularObjectColumnModel().getColumn(column).setWidth(adjustedWidth);
                    guardColumnsVisited.add(column);
                }
                getTabularObjectColumnModel().getColumn(interval[1]-1).setPreferredWidth(lastAdjustedColumnWidth);
                getTabularObjectColumnModel().getColumn(interval[1]-1).setWidth(lastAdjustedColumnWidth);
                guardColumnsVisited.add(interval[1]-1);
            }
        }
    }

    /**
     * The selection is copied first and then deleted in MATLAB. When every row is selected, whole
     * variables are removed by name. When every column is selected, the selected observations are
     * removed. Any other selection is only copied.
     */
    protected void doRegionCut(ActionEvent e)
    {
        doRegionCopy(e);

        String varName;
        // All rows selected means whole variables are chosen, so the deletion subscripts columns
        // by variable name rather than by index.
        if(isAllTabularObjectRowsSelected()){
            List<TabularObjectColumnModel.VariableInfo> varInfoList = getTabularObjectColumnModel().getSelectedVariableInfo();
            // A null or empty variable list returns here, after the copy has already happened.
            if(varInfoList == null || varInfoList.isEmpty()) return;
            varName = varInfoList.get(0).getVarName();
            // Build up the string describing the selected columns
            String selectedColumns = ArrayUtils.convertControlCharactersAndSingleQuotes(varName,"");
            // The first escaped name starts the list and each further name is appended after a
            // comma, giving the contents of the braces in "name(:,{...}) = [];".
            for(int i = 1; i<varInfoList.size();++i){
                selectedColumns += ","+ArrayUtils.convertControlCharactersAndSingleQuotes(varInfoList.get(i).getVarName(),"");
            }

            varName = getVariableName() + "(:,{"+selectedColumns+"}) = [];";
        }else if(isAllTabularObjectColumnsSelected()){

            // Rows are clipped to the valid data region (dimension 0), then merged into intervals
            // and formatted as a MATLAB index list for the row deletion.
            String indexSelection = SpreadsheetUtils.getSelectionString(
                    getSelectionIntervals(restrictRowColumnSpecToValidRegion(getSelectedRows(), 0)),
                    -1);
            varName = getVariableName() + "("+indexSelection+",:) = [];";
        }else{
            return;
        }
        ((TabularObjectTableModel)getModel()).evalMatlabString(varName, false);
    }

    /**
     * Looks up the group that contains display column col, the group's first display column, its
     * variable name and its MATLAB class, plus the variable's grid size, and then delegates.
     */
    public String getCellSubsrefString(int row, int col)
    {
        int groupIndex = getTabularObjectColumnModel().getGroupIndex(col);
        int startIndex = getTabularObjectColumnModel().getStartColumn(groupIndex);
        String varName = getTabularObjectColumnModel().getVariableName(groupIndex);
        String varClass = getTabularObjectColumnModel().getVariableMatlabClass(groupIndex);
        int[] gridSize = ((TabularObjectTableModel)getModel()).getVariableGridSize();
        return getCellSubsrefString(row, col, startIndex, getVariableName(), varName, varClass, gridSize);
    }

    /**
     * Builds the MATLAB expression that reaches one cell. Example: dataset ds, variable x of class
     * double, grid 10x3, row 2, col 5, start 4 gives ds.<expr>(3,2), where <expr> comes from
     * getVarNameExpression(x, 6). A cell-class variable gives ds.<expr>{3,2}.
     */
    public String getCellSubsrefString(int row, int col, int startIndex, String dsName, String varName,
                                        String varClass, int[] gridSize)
    {
        // Cell-class variables always take the indexed branch. Other classes take it only when the
        // grid size is not exactly 1x1.
        String cellSubsref = "";
        String varNameExpression = ArrayUtils.getVarNameExpression(varName, col+1);
        // Cell arrays and variables of a dataset that is not 1x1 need indexing
        if ("cell".equals(varClass) ||
                (!"cell".equals(varClass) && !Arrays.equals(gridSize, new int[]{1,1}))){

            // Cell arrays are indexed with braces
            if ("cell".equals(varClass)) {
                cellSubsref = dsName
                        + "."
                        + varNameExpression
                        + "{"+ Integer.toString(row + 1) + "," +
                        Integer.toString(col - startIndex + 1)  +"}";
            } else if ("table".equals(varClass) || "dataset".equals(varClass)) {
                // Nested tables and datasets are indexed by the whole row
                cellSubsref =  dsName
                        + "."
                        + varNameExpression
                        + "(" + Integer.toString(row + 1) + ",:)";
            } else {
                // A single-row variable in the first row needs no indexing
                if (gridSize[0] == 1 && row == 0) {
                    // A grid with one row and the first row requested yields the bare field
                    // reference with no subscript.
                    cellSubsref = dsName
                            + "."
                            + varNameExpression;
                } else {
                    cellSubsref = dsName
                            + "."
                            + varNameExpression
                            + "("+ Integer.toString(row + 1) + "," +
                            Integer.toString(col - startIndex + 1)  +")";
                }
            }
        }else{
            // A non-cell variable of a 1x1 dataset needs no indexing
            cellSubsref = dsName
                    + "."
                    + varNameExpression;
        }

        return cellSubsref;
    }

    /**
     * A double-click with plain button 1 on a read-only ValueDataSection opens that cell's
     * subscript expression in its own editor once MATLAB is idle. It then returns false so that no
     * in-place edit starts. Every other event gets the default editing behaviour.
     */
    public boolean editCellAt(int row, int col, EventObject e)
    {
        Object cellValue = getValueAt( row,col );
        // The modifiers must equal BUTTON1_MASK exactly, so holding any modifier key falls through
        // to normal editing.
        if ( cellValue instanceof ValueDataSection &&
             ((IReadOnlyData)cellValue).isReadOnly()&&
             e instanceof MouseEvent &&
             ((MouseEvent) e).getClickCount() == 2 &&
             ((MouseEvent) e).getModifiers() == InputEvent.BUTTON1_MASK)
        {
            // The subscript string is computed now on the calling thread and captured, because the
            // runnable runs later when MATLAB is idle.
            final String cellSubsref = getCellSubsrefString(row, col);
            // Open the read-only cell contents in their own editor
            Matlab.whenMatlabIdle( new Runnable() {
                    public void run() {
                        try {
                            MLArrayEditorServices.openVariable(cellSubsref);
                        }
                        catch (Exception e) {
                            // Failures while opening are only logged, because the runnable runs
                            // from MATLAB's idle queue where no caller can handle them.
                            Log.log(e.toString());
                        }
                    }
            } );
            return false;
        }
        return super.editCellAt(row, col, e);
    }

    @Override
    protected MJPanel showMetadataPopup(int col)
    {
        // The group index picks which variable's metadata the panel shows, and the group's column
        // interval positions the popup.
        int groupIndex = getTabularObjectColumnModel().getGroupIndex(col);
        int[] interval = getTabularObjectColumnModel().getGroupColumnInterval(col);
        final DatasetPopupPanel popUpPanel = new DatasetPopupPanel(this, groupIndex);
        // Place the popup below the header of the group's last column, left of its arrow button.
        Rectangle rect = getTableHeader().getHeaderRect(interval[1]-1);
        Point point = new Point(rect.x + rect.width - TabularObjectHeaderRenderer.DropDownPanel.getArrowButtonWidth(), rect.y + rect.height);
        SwingUtilities.convertPointToScreen(point,getTableHeader());
        // Final copy of the screen point so that the anonymous runnable below can capture it.
        final Point screenLocation = point;
        popUpPanel.setSortEnabled(getTabularObjectColumnModel().isSortEnabled(col));
        // The dialog is created only when populateMetadataFields runs this callback, so the panel
        // returned below may not be on screen yet.
        popUpPanel.populateMetadataFields( new Runnable() {
            public void run(){
                final MJDialog dialog = DatasetHeaderPopup.showDatasetHeaderPopup(AbstractDatasetTable.this, popUpPanel, screenLocation);
                // The panel's dismiss action disposes the dialog that was created for it.
                popUpPanel.setDismissAction(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                    }
                });
            }
        });
        return popUpPanel;
    }

    /**
     * Column insertion reuses the paste path with blink flags 0; the PasteType chooses left or
     * right placement.
     */
    public void doColumnInsert(TabularObjectTableModel.PasteType state)
    {
        doPaste(0, state);
    }

    /**
     * Row insertion likewise reuses the paste path; the PasteType chooses above or below
     * placement.
     */
    void doRowInsert(TabularObjectTableModel.PasteType state)
    {
        doPaste(0, state);
    }

    /**
     * Converts 0-based selection coordinates into 1-based MATLAB insertion points. Example:
     * columns 2 to 4 selected (size 3) with INSERTCOLUMNS_RIGHT gives an x offset of 4, so the
     * insert goes at MATLAB column 6, just after the selection. Plain INSERTCOLUMNS inserts at
     * column 3. Any state that is not an insert returns null.
     */
    String getEvalStringForPasteInsert(TabularObjectTableModel.PasteType state, String key,
                                            int selectedColumn, int selectedRow,
                                            int selectedColumnSize, int selectedRowSize)
    {
        String evalString = null;
        // Only the right and below variants shift past the selection; every other state uses an
        // offset of 1, which only converts to 1-based indexing.
        int xOffset = state == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT ?
                selectedColumnSize + 1 : 1;
        int yOffset = state == TabularObjectTableModel.PasteType.INSERTROWS_BELOW ?
                selectedRowSize + 1 : 1;
        if (state == TabularObjectTableModel.PasteType.INSERTCOLUMNS ||
                state == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT)
        {
            evalString = getVariableName() + "= variableEditorInsert(" + getVariableName() +
                    ",'columns',"+ Integer.toString(selectedRow + yOffset) + "," +
                    Integer.toString(selectedColumn + xOffset) + ",arrayviewfunc('retrieveValue','" +
                    key + "'));";
        } else if (state == TabularObjectTableModel.PasteType.INSERTROWS ||
                state == TabularObjectTableModel.PasteType.INSERTROWS_BELOW) {
            evalString = getVariableName() + "= variableEditorInsert(" + getVariableName() +
                    ",'rows',"+ Integer.toString(selectedRow + yOffset) + "," +
                    Integer.toString(selectedColumn + xOffset) + ",arrayviewfunc('retrieveValue','" +
                    key + "'));";
        }
        return evalString;
    }

    /**
     * Ordinary paste is the PASTE variant of the two-argument method.
     */
    protected void doPaste(int boolceBlinkFlags)
    {
        doPaste(boolceBlinkFlags, TabularObjectTableModel.PasteType.PASTE );
    }

    /**
     * When the clipboard's first variable definition is an object definition, the paste is done in
     * MATLAB by variableEditorPaste or variableEditorInsert, which fetch the copied value by its
     * key. Otherwise, or when any step throws, the method falls back to the inherited paste with
     * the model's insert state set to the requested type for its duration.
     */
    void doPaste(int boolceBlinkFlags, TabularObjectTableModel.PasteType state)
    {
        MJClipboard unixClipboard = MJClipboard.getMJClipboard();
        // Keeps the requested type, because state can be changed to INSERTCOLUMNS below and the
        // fallback must use the caller's value.
        TabularObjectTableModel.PasteType savedState = state;
        try{
            if(unixClipboard != null && unixClipboard.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)){
                @SuppressWarnings("unchecked")
                List<SimpleVariableDefinition> variableList = (List<SimpleVariableDefinition>)unixClipboard.getData(MLDataFlavor.simpleVariableListFlavor);
                // Only the first list entry is examined; an empty list throws here and leads to
                // the default paste.
                if( variableList.get(0) instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition){
                    ObjectIdentifier wsId = ((RefreshableObjectVariableLiteral.ObjectVariableDefinition)variableList.get(0)).getObjectIdentifier();
                    // Minimum and maximum selection indices define the block; ListSelectionModel
                    // reports -1 when nothing is selected.
                    int selectedColumn = getColumnModel().getSelectionModel().getMinSelectionIndex();
                    int selectedRow = getSelectionModel().getMinSelectionIndex();
                    int selectedColumnSize = getColumnModel().getSelectionModel().getMaxSelectionIndex() -
                            selectedColumn + 1;
                    int selectedRowSize = getSelectionModel().getMaxSelectionIndex() -
                            selectedRow + 1;
                    int[] gridSize = ((TabularObjectTableModel)getModel()).getVariableGridSize();
                    // When the first selected column lies past the variable's column count, the
                    // paste becomes a column insert after the existing columns.
                    if( selectedColumn > gridSize[1] ){
                        selectedColumn = gridSize[1]+1;
                        state = TabularObjectTableModel.PasteType.INSERTCOLUMNS;
                    }
                    String evalString;
                    if (state.isInsert()) {
                        evalString = getEvalStringForPasteInsert(state, wsId.getKey(), selectedColumn, selectedRow,
                                selectedColumnSize, selectedRowSize );
                    } else {
                        // Rows and columns are each merged into intervals, and each set is passed
                        // to MATLAB as a separate index list.
                        List<int[]> rowSelections = getSelectionIntervals(getSelectedRows());
                        List<int[]> colSelections = getSelectionIntervals(getSelectedColumns());
                        // Expression that retrieves the copied value by its key
                        String varExpression = "arrayviewfunc('retrieveValue','" + wsId.getKey() + "')";
                        evalString =  getVariableName() + "= variableEditorPaste(" + getVariableName()
                                    + "," + SpreadsheetUtils.getSelectionString(rowSelections,-1)
                                    + "," + SpreadsheetUtils.getSelectionString(colSelections, -1)
                                    + "," + varExpression + ");";
                        // For a single rectangular block, the runnable resizes the selection after
                        // the paste to match the pasted value, starting at the block's top-left
                        // cell.
                        if (rowSelections.size() ==1 && colSelections.size() == 1) {
                            ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(evalString,
                                    getPostPasteSelectionRunnable(varExpression,
                                    new Point(rowSelections.get(0)[0], colSelections.get(0)[0])));
                            return;
                        }
                    }
                    ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(evalString);
                    return;
                }
            }
        }catch(Exception e){
            // Fall through to the default paste
        }

        ((TabularObjectTableModel)getModel()).setInsertState(savedState);

        // The inherited paste reads the model's insert state, which is set just before this call
        // and reset to PASTE just after it.
        super.doPaste(boolceBlinkFlags);
        ((TabularObjectTableModel)getModel()).setInsertState(TabularObjectTableModel.PasteType.PASTE);
    }

    /**
     * Adds editors for categorical, datetime and string scalars on top of the defaults. The
     * datetime and string editors are built with the format current at call time.
     */
    protected void installEditorsAndRenderersForFormat()
    {
        super.installEditorsAndRenderersForFormat();

        setDefaultEditor(CategoricalScalar.class, new CategoricalVariableEditor());
        setDefaultEditor(DatetimeScalar.class, new DatetimeCellEditor(getFormat()));

        setDefaultRenderer(StringScalar.class, new StringCellRenderer());
        setDefaultEditor(StringScalar.class, new StringCellEditor(getFormat()));
    }

    /**
     * Sets up the spreadsheet selection and then sets the selection mode to multiple intervals.
     */
    @Override
    protected void setupSelectionAsPerSpreadsheet() {
        // call super to setup all other ivars
        super.setupSelectionAsPerSpreadsheet();

        // Multiple-interval mode allows disjoint row ranges, which getSelectionIntervals later
        // splits into separate MATLAB index runs.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    protected void setupContextMenu()
    {
        // Cut, copy and paste form the fixed head of the menu. updateForSelectionChange appends
        // items after them and later removes only what it counted.
        fSelectionPopupMenu = new MJPopupMenu();
        fSelectionPopupMenu.setFocusable(false);

        fSelectionPopupMenu.add(getCutAction());
        fSelectionPopupMenu.add(getCopyAction());
        fSelectionPopupMenu.add(getPasteAction());

        // extract dataset items
        fExtractMenu = new MJMenu(ArrayUtils.getResource("dataset.createfromselect"));
        // The extract submenu is created here but attached to the popup only by
        // updateForSelectionChange.
        fExtractMenu.setName("ExtractParent");

        // Set up the insert actions
        setupInsertActions(this.getMatlabClassName());
        // Component names are set only after setupInsertActions has created the four insert
        // actions.
        fInsertColumnAction.setComponentName("InsertAsNewVariable");
        fInsertColumnRightAction.setComponentName("InsertAsNewVariableRight");
        fInsertRowAction.setComponentName("InsertAsNewObservation");
        fInsertRowBelowAction.setComponentName("InsertAsNewObservationBelow");
        addContextMenuMouseListener();
    }

    /**
     * The class name prefixes resource keys such as ".newdataset", ".ungroupvars", ".groupvars"
     * and ".convertcategorical", and it is passed to the delete and insert setup.
     */
    public abstract String getMatlabClassName();

    /**
     * Gets the units of one variable
     *
     * @param datasetName The name of the dataset variable
     * @param varCol      The column of the group variable of interest
     * @param units       The name of the units property
     */
    public static String getVariableUnits(String datasetName, int varCol, String units)
    {
        // Runs two MATLAB evaluations: first the length of the Properties field, then its element
        // at varCol + 1 taken with braces. Example: a length of 2 with varCol 2 gives 2 < 3, so
        // the result is "". Any exception, including a failed cast of the result, also gives "".
        try {
            double[] res = (double[]) Matlab.mtFeval("eval",
                new Object[]{"length(" + datasetName + ".Properties."+units+");"},  1);
            if (res == null || res.length < 1) {
                return "";
            }
            int width = (int) res[0];
            // The units array may be shorter than the column number, so return
            // an empty string instead of indexing past its end.
            if (width < varCol + 1) {
                return "";
            }

            // The brace index is 1-based, so display-independent column varCol reads element
            // varCol + 1 of the cell array.
            String varName = (String) Matlab.mtFeval("eval",
                new Object[]{datasetName + ".Properties." + units +
                "{" + Integer.toString(varCol + 1) + "}" + ";"}, 1);
            return varName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Instance form used by the table for its own variable; subclasses decide how col maps to a
     * units entry.
     */
    protected abstract String getVariableUnits(int col);

    protected abstract String getVariableDescription(int col);


    /**
     * Gets the description of one variable
     *
     * @param datasetName The name of the dataset variable
     * @param varCol      The column of the group variable of interest
     * @param description The name of the description property
     */
    public static String getVariableDescription(String datasetName, int varCol, String description)
    {
        // Same two-step lookup as getVariableUnits but on the description property: the length
        // check first, then a brace index at varCol + 1, with "" on a short array or any
        // exception.
        try {
            double[] res = (double[]) Matlab.mtFeval("eval",
                new Object[]{"length(" + datasetName + ".Properties."+description+");"},  1);
            if (res == null || res.length < 1) {
                return "";
            }
            int width = (int) res[0];
            // The descriptions array may be shorter than the column number, so return
            // an empty string instead of indexing past its end.
            if (width < varCol + 1) {
                return "";
            }

            String varName = (String) Matlab.mtFeval("eval",
                new Object[]{datasetName + ".Properties." + description +
                "{" + Integer.toString(varCol + 1) + "}" + ";"}, 1);
            return varName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Expression that createArrayVarFromSelection assigns when the selection is numeric.
     */
    protected abstract String getNumericVariableCreationString();

    /**
     * Expression that createArrayVarFromSelection assigns when the selection is neither numeric
     * nor char.
     */
    protected abstract String getTabularObjectCreationString();

    /**
     * Passes straight to the table model, which owns the MATLAB update for the units of column
     * col.
     */
    void setVariableUnits(final String units, final int col)
    {
        ((TabularObjectTableModel)getModel()).setVariableUnits(units,col);
    }

    /**
     * Passes straight to the table model, which owns the MATLAB update for the description of
     * column col.
     */
    void setVariableDescription(final String description, final int col)
    {
        ((TabularObjectTableModel)getModel()).setVariableDescription(description, col);
    }

    /**
     * Acts only when exactly one variable is selected. It passes that variable's name and the
     * first display column of its range to the model.
     */
    void toCategorical()
    {
        List<TabularObjectColumnModel.VariableInfo> varInfoList = getTabularObjectColumnModel().getSelectedVariableInfo();
        if(varInfoList == null || varInfoList.size() != 1) return;

        TabularObjectColumnModel.VariableInfo varInfo = varInfoList.get(0);
        final String varName = varInfo.getVarName();
        final int col = varInfo.getColumnRange()[0];
        ((TabularObjectTableModel)getModel()).toCategorical(varName, col);
    }

    /**
     * Update the popupMenu items and their enabled settings
     * <p/>
     * This method is called whenever the contents of the table change or the
     * selection within the table changes.
     *
     * @param selectedVariableStrings The variable strings of the current selection, or null.
     *                                The extract actions are enabled only if it is non-empty.
     */
    public void updateForSelectionChange(@Nullable String[] selectedVariableStrings)
    {
        // Enable extract actions for the datasetParentMenu only if selection exists
        fExtractAction.setEnabled(selectedVariableStrings != null &&
                                  selectedVariableStrings.length > 0);
        // The three extract actions and the submenu share one enabled condition: a non-null array
        // with at least one element.
        fExtractDatasetVariableArrayAction.setEnabled(selectedVariableStrings != null &&
                                                      selectedVariableStrings.length > 0);
        fExtractDatasetVariablesAction.setEnabled(selectedVariableStrings != null &&
                                                  selectedVariableStrings.length > 0);
        fExtractMenu.setEnabled(selectedVariableStrings != null &&
                                selectedVariableStrings.length > 0);


        if (fSelectionPopupMenu == null) {
            return; //Selection popup menu not shown *yet*
        }

        // Removes exactly the items added on the previous call, taking them from the end. Every
        // add below, separators included, must increase fSPItemsAddedCount, or fixed menu items
        // would be removed.
        for (int i = 0; i < fSPItemsAddedCount; i++) {
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }
        fSPItemsAddedCount = 0;

        // Context items depend on a two-dimensional selection; with no rows or no columns
        // selected, only the extract section below can be added.
        if (getSelectedColumnCount() > 0 && getSelectedRowCount() > 0) {
            boolean allColumnsSelected = isAllTabularObjectColumnsSelected();
            boolean allRowsSelected    = isAllTabularObjectRowsSelected();
            if (allColumnsSelected || allRowsSelected) {
                // Insert and delete items appear only when exactly one of "all rows" and "all
                // columns" holds. Example: every row of two columns selected offers column insert
                // and column delete.
                if (!allColumnsSelected || !allRowsSelected) {
                    //Section with Insert menu items
                    if (allRowsSelected) {
                        fSelectionPopupMenu.add(fInsertColumnAction);
                        fSelectionPopupMenu.add(fInsertColumnRightAction);
                    }
                    else {
                        fSelectionPopupMenu.add(fInsertRowAction);
                        fSelectionPopupMenu.add(fInsertRowBelowAction);
                    }
                    // Two insert items were added, whichever branch ran.
                    fSPItemsAddedCount += 2;

                    //Section with Delete menu items
                    fSelectionPopupMenu.addSeparator();
                    fSPItemsAddedCount += 1;
                    if (allRowsSelected && !allColumnsSelected) {
                        fSelectionPopupMenu.add(fDeleteColumnAction);
                        fSPItemsAddedCount += 1;
                    }
                    if (!allRowsSelected && allColumnsSelected) {
                        fSelectionPopupMenu.add(fDeleteRowAction);
                        fSPItemsAddedCount += 1;
                    }
                }
            }

            // The sort items are added through setupSorting, which updates the same counter.
            setupSorting(allRowsSelected);

            // Grouping, ungrouping and categorical conversion act on whole variables, so they are
            // offered only when every row is selected.
            if (allRowsSelected){
                // Add a separator and the Group Variables action if an ungrouped interval is selected
                if (getColumnModel() instanceof TabularObjectColumnModel &&
                    getTabularObjectColumnModel().isUngroupedIntervalSelected()) {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(fGroupVariableAction);
                    fSPItemsAddedCount += 2;
                }
                // Add a separator and the Ungroup Variable action if a single spanning column is selected
                if (getColumnModel() instanceof TabularObjectColumnModel && getTabularObjectColumnModel().
                    isSingleSpanningColumnSelected()) {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(fUngroupVariableAction);
                    fSPItemsAddedCount += 2;
                }

                if (getColumnModel() instanceof TabularObjectColumnModel &&
                    (getTabularObjectColumnModel().isCellStringSelected()
                        || getTabularObjectColumnModel().isStringSelected())) {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(fConvertToCategoricalAction);
                    fSPItemsAddedCount += 2;
                }
            }
        }

        // The extract section needs a selection in only one dimension, unlike the items above.
        if (getSelectedRowCount() > 0 || getSelectedColumnCount() > 0) {
            // Extract Items Section
            //
            // Add a separator even if no items are selected so that the option is still present
            // in the menu with no children.
            fSelectionPopupMenu.addSeparator();
            fSelectionPopupMenu.add(fExtractMenu);

            fSPItemsAddedCount += 2;
            // The submenu is rebuilt from scratch each time, so actions do not pile up across
            // calls.
            fExtractMenu.removeAll();
            fExtractMenu.add(fExtractAction);
            fExtractMenu.add(fExtractDatasetVariablesAction);
            // Do not add this option if the last selected group precedes the first one
            TabularObjectColumnModel tabularColModel = getTabularObjectColumnModel();
            // When the group of the last selected column comes before the group of the first, the
            // array-extract item is left out. The counter was already increased, so the next
            // removal stays in step.
            if(tabularColModel.getGroupIndex(tabularColModel.getSelectionModel().getMinSelectionIndex())
                > tabularColModel.getGroupIndex(tabularColModel.getSelectionModel().getMaxSelectionIndex()))
                return;
            // The type only relabels the single array-extract action, which is added after the
            // switch.
            SelectionType type = getSelectionType();
            switch (type) {
                case NUMERIC:
                    fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newnumeric"));
                    break;
                case CHAR:
                    fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newchararray"));
                    break;
                case CELL:
                    fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newcell"));
                    break;
            }
            fExtractMenu.add(fExtractDatasetVariableArrayAction);
        }

    }

    /**
     * Adds a separator and two sort actions, counted as three items, only when every row is
     * selected and sorting is enabled. Overrides must keep fSPItemsAddedCount matching what they
     * add.
     */
    protected void setupSorting(boolean allRowsSelected)
    {
        if(allRowsSelected && isSortEnabled()){
            fSelectionPopupMenu.addSeparator();
            fSelectionPopupMenu.add(fSortAscendingAction);
            fSelectionPopupMenu.add(fSortDescendingAction);
            fSPItemsAddedCount += 3;
        }

    }

    /**
     * False whenever the installed column model is not a TabularObjectColumnModel, so
     * getTabularObjectColumnModel is called only after that check.
     */
    public boolean isSortEnabled()
    {
        return getColumnModel() instanceof TabularObjectColumnModel &&
               getTabularObjectColumnModel().isSortEnabled();
    }

    /**
     * Gets the variable strings that would result from copying the selection
     * <p/>
     * Returns null if the selection is empty, otherwise returns one string for each
     * selected variable.
     *
     * @return The Simple Variable List Flavor strings for this selection
     */
    public String[] getSelectionVariableStrings()
    {
        // Rows are clipped to the valid data region; no rows or no variable info returns null.
        int[] selectedRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        List<TabularObjectColumnModel.VariableInfo> varInfoList = getTabularObjectColumnModel().getSelectedVariableInfo();
        if (varInfoList == null || selectedRows == null || selectedRows.length == 0) {
            return null;
        }

        String[] variableStrings = new String[varInfoList.size()];
        // The row spec is built against the variable's row count. An empty result is treated below
        // as the whole variable.
        String rowSpec = arrayToMatlabString(selectedRows,
            ((TabularObjectTableModel)getModel()).getVariableGridSize()[0]);
        // A comma-separated spec is wrapped in brackets so that MATLAB reads it as a single index
        // vector.
        if (rowSpec.contains(",")) {
            rowSpec = "[" + rowSpec + "]";
        }

        // For each group:
        for (int i = 0; i < variableStrings.length; i++) {
            // get the indices of the group
            int[] varIntervals = getSelectionIndices(varInfoList, i);
            // The column range is half-open, so a width above 1 means the variable spans several
            // display columns.
            int varWidth = varIntervals[1] - varIntervals[0];

            // The name expression uses the corrected column of the variable's first display
            // column.
            String varExpr = getVarNameExpressionForCol(varInfoList.get(i), varIntervals[0]);

            if (rowSpec.isEmpty()) {
                // the whole variable is selected
                variableStrings[i] = getVariableName() + "." + varExpr;
            } else if (varWidth > 1) {
                // multiple columns in the variable, so a linear index will not apply
                variableStrings[i] = getVariableName() + "." + varExpr + "(" + rowSpec + ",:" + ")";
            } else {
                // there is only one column of the variable in the selection
                variableStrings[i] = getVariableName() + "." + varExpr + "(" + rowSpec + ")";
            }
        }
        return variableStrings;
    }

    /**
     * Gets the variable name expression for the given column, corrected for grouping.
     */
    protected String getVarNameExpressionForCol(TabularObjectColumnModel.VariableInfo varInfo, int col)
    {
        // The column is first mapped through the header's stored row, so grouped columns resolve
        // to the right variable expression.
        String varExpr = ArrayUtils.getVarNameExpression(varInfo.getVarName(),
                                                         getCorrectedColForGrouping(col));
        return varExpr;
    }

    protected int getCorrectedColForGrouping(int col)
    {
        // Falls back to the given column when the header value is not a NamedHeaderContent or the
        // lookup throws.
        int correctedCol = col;
        try {
            correctedCol = ((TabularObjectHeaderRenderer.NamedHeaderContent)getColumnModel().getColumn(col).getHeaderValue()).getRow();
        }
        catch (Exception e) {
            //ignore.
        }

        return correctedCol;
    }

    /** get the varIntervals from varInfoList and varIndex */
    protected int[] getSelectionIndices(List<TabularObjectColumnModel.VariableInfo> varInfoList, int varIndex)
    {
        // Returns the column range of entry varIndex; an index outside the list throws from
        // List.get.
        TabularObjectColumnModel.VariableInfo varInfo = varInfoList.get(varIndex);
        return varInfo.getColumnRange();
    }

    /**
     * Gets the subscripted reference of the selection, using the given brackets
     * <p/>
     * Returns null if the selection is empty.
     *
     * @return The MATLAB expression corresponding to the selection.
     */
    protected String getSelectionSubref(String leftBracketStr, String rightBracketStr)
    {
        // Returns null when the column model is of another type, or when rows or columns are empty
        // after clipping to the valid region.
        if (!(getColumnModel() instanceof TabularObjectColumnModel)) {
            return null;
        }

        getTabularObjectColumnModel();
        if (getSelectedRowCount() == 0 || getSelectedColumnCount() == 0)
        {
            return null;
        }

        int[] selectedRows    = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] selectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (selectedColumns == null || selectedColumns.length == 0 || selectedRows.length == 0) {
            return null;
        }

        List<int[]> selectedRowsIntervalList = getSelectionIntervals(selectedRows);
        List<int[]> selectedColumnsIntervalList = getSelectionIntervals(selectedColumns);

        // convert column selection intervals to group intervals:
        List<int[]> groupIntervalList = new ArrayList<int[]>();
        // Each display-column interval is mapped to an interval of group indices, so the subscript
        // names dataset variables and not display columns. Example: columns 2 to 4, where column 2
        // is in group 1 and columns 3 and 4 are in group 2, give {1,2}.
        for(int[] selCols : selectedColumnsIntervalList){
            int groupIndex = getColumnGroupIndex(selCols[0]);
            int endGroupIndex = getColumnGroupIndex(selCols[1]);
            groupIntervalList.add(new int[]{groupIndex,endGroupIndex});
        }

        String selectionSubref = "";
        if(selectedRows.length > 0 && selectedColumns.length > 0){
            TableModel model = getModel();
            int lastDataRow = -1;
            if(model instanceof IDataBoundsSupplier){
                // Adding 1 to the last data row index gives the row count. -1 is kept when the
                // model cannot report its data bounds.
                lastDataRow = ((IDataBoundsSupplier)model).getLastDataRow() + 1;
            }
            String selectionString = ArrayUtils.getSelectionString(selectedRowsIntervalList, lastDataRow, groupIntervalList, -1);
            // An empty selection string means the whole table is selected, so the bare variable
            // name is used without brackets.
            if(selectionString.isEmpty()){
                selectionSubref = getVariableName();
            }else{
                selectionSubref = getVariableName() + leftBracketStr + selectionString + rightBracketStr;
            }
        }
        return selectionSubref;
    }

    /**
     * Thin wrapper so that subclasses can change how a display column maps to its group.
     */
    protected int getColumnGroupIndex(int selectedColumnIndex)
    {
        return getTabularObjectColumnModel().getGroupIndex(selectedColumnIndex);
    }

    /**
     * Gets a String expression representing the selection
     * <p/>
     * returns null if the selection is empty.
     *
     * @return The MATLAB expression for this selection, including start and end indices.
     */
    protected String getSelectionNameString()
    {
         // Parenthesis form of getSelectionSubref; this expression drives copying and dataset
         // extraction.
         return getSelectionSubref("(",")");
    }

    protected void doRegionCopy(ActionEvent event)
    {
        // A null or empty subscript means nothing is selected, so the clipboard is left unchanged.
        String selSubref = getSelectionNameString();
        if (selSubref == null || selSubref.isEmpty()) {
            return;
        }
        // A fresh copy key is kept in fLastCopyKey. The identifier uses the selection subscript as
        // both of its names, along with this key and the variable's workspace ID.
        fLastCopyKey = getCopyKey(getVariableName());
        ObjectIdentifier id = new ObjectIdentifier(selSubref,selSubref,fLastCopyKey,getVariable().getWorkspaceID());

        populateClipboardFromIdentifier( id );
    }

    /**
     * Returns a unique MATLAB variable name based on the original name
     */
    static String getUniqueMatlabVariableName( String originalName )
    {
        // Delegates to ArrayUtils; every extract path here passes its base names through this
        // method before assigning.
        return ArrayUtils.getUniqueMatlabVariableName(originalName);
    }

    /**
     * Creates a dataset containing the selection of the current table
     */
    private class ExtractDatasetAction extends MJAbstractAction
    {
        /**
         * The label is passed in by the table constructor, because its resource key depends on the
         * MATLAB class name.
         */
        ExtractDatasetAction(String actionName)
        {
            super(actionName);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Runs the shared extraction so that subclasses can override what a dataset extract
            // does.
            createVariableFromExpression();
        }
    }

    protected void createVariableFromExpression()
    {
        // The selection expression is taken on the calling thread at click time; the MATLAB work
        // is deferred until MATLAB is idle.
        final String datasetExpression = getSelectionNameString();

        if(datasetExpression == null || datasetExpression.isEmpty()) return;
        Matlab.whenMatlabIdle(new Runnable() {
            public void run() {
                String datasetName = getUniqueMatlabVariableName(getVariable().getVariableName());
                // With code generation enabled the assignment goes through executeCommand;
                // otherwise it goes through consoleEval. In both cases the new variable is then
                // opened.
                if (ArrayUtils.isCodeGenEnabled()) {
                    MLExecuteServices.executeCommand(datasetName + " = " + datasetExpression + ";");
                } else {
                    MLExecuteServices.consoleEval(datasetName + " = " + datasetExpression + ";");
                }
                MLExecuteServices.consoleEval("openvar('"+datasetName+"');");
            }
        });

    }

    /**
     * Creates a new array from the selection of the current dataset.
     */
    private class ExtractDatasetVariableArrayAction extends MJAbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
           createArrayVarFromSelection();
        }

    }

    /**
     * Builds the array expression from the selection type: subclass strings for numeric and other
     * selections, and a char(cellstr(...)) conversion for char selections. The expression is
     * assigned to a new unique name and opened once MATLAB is idle.
     */
    protected void createArrayVarFromSelection()
    {
        final String selectedVariableRef = getSelectionNameString();
        if (selectedVariableRef == null || selectedVariableRef.isEmpty()) {
            return;
        }

        String newVarExpression;
        SelectionType type = getSelectionType();
        switch (type) {
            case NUMERIC:
                newVarExpression = getNumericVariableCreationString();
                break;
            case CHAR:
                // Convert the selection to a character array
                newVarExpression = "char(cellstr("+selectedVariableRef+"))";
                break;
            default:
                newVarExpression = getTabularObjectCreationString();
                break;
        }
        final String fNewVarExpression = newVarExpression;
        Matlab.whenMatlabIdle(new Runnable() {
            public void run() {
                String[] selectedVariables = getSelectedVariableNameArray();
                String baseVar;
                // With exactly one selected variable, its name is the naming base; otherwise the
                // table's own variable name is the base.
                if ((selectedVariables != null) && (selectedVariables.length == 1)) {
                    baseVar = getUniqueMatlabVariableName(selectedVariables[0]);
                }
                else {
                    baseVar = getVariable().getVariableName();
                }
                // The chosen base is passed through getUniqueMatlabVariableName before the
                // assignment.
                String varName = getUniqueMatlabVariableName(baseVar);
                if (ArrayUtils.isCodeGenEnabled()) {
                    MLExecuteServices.executeCommand(varName + " = " + fNewVarExpression + ";");
                } else {
                    MLExecuteServices.consoleEval(varName + " = " + fNewVarExpression + ";");
                }
                MLExecuteServices.consoleEval("openvar('" + varName + "');");
            }
        });
    }

    /**
     * Creates in the workspace a separate variable for each selected variable.
     * For each variable in the selection, the selected subset of that variable
     * is extracted as the new MATLAB array.
     */
    private class ExtractDatasetVariablesAction extends MJAbstractAction
    {
        /**
         * The label resource key does not depend on the class name, unlike the other extract
         * actions.
         */
        ExtractDatasetVariablesAction()
        {
            super(ArrayUtils.getResource("dataset.separatevars"));
        }
        public void actionPerformed(ActionEvent actionEvent)
        {
            // One expression per selected variable, with the selected rows applied; null means the
            // selection is empty.
            final String[] expressions = getSelectionVariableStrings();
            if ( expressions == null ) {
                return;
            }
            // The original names give each new variable its base name and are matched to the
            // expressions by index.
            final String[] originalNames = getSelectedVariableNameArray();
            if(originalNames == null || originalNames.length == 0) return;

            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    createAndOpenVariables(originalNames,expressions);
                }
            });
        }
    }

    /**
     * Generates every unique name before assigning any. The expressions array must be at least as
     * long as originalNames because it is read by the same index.
     */
    protected void createAndOpenVariables(String[] originalNames, String[] expressions)
    {
        String[] newNames = new String[originalNames.length];
        for(int index = 0; index < originalNames.length; ++index){
            newNames[index] = getUniqueMatlabVariableName(originalNames[index]);
        }

        // Assignments happen only when MATLAB is available; the open step still runs, and
        // openVariableInMatlab checks availability again.
        if(Matlab.isMatlabAvailable()){
            for(int i = 0; i<originalNames.length; ++i){
                String assignPrompt;
                if (ArrayUtils.isCodeGenEnabled()) {
                    // The same assignment string is used in both branches; only the execution
                    // route differs.
                    assignPrompt = newNames[i] + " = " + expressions[i] + ";";

                    MLExecuteServices.executeCommand(assignPrompt);
                } else {
                    assignPrompt = newNames[i] + " = " + expressions[i] + ";";

                    MLExecuteServices.consoleEval(assignPrompt);
                }
            }
        }
        openVariablesInVariableEditor(newNames);
    }

    /**
     * Open the newly created MATLAB arrays in the Variable Editor.
     * At most MAX_OPEN_VARS arrays are opened.
     *
     * @param newNames The String[] array of new names
     */
    private static void openVariablesInVariableEditor(String[] newNames)
    {
        // Stops after MAX_OPEN_VARS entries; for example, 8 new names open only the first 5. Each
        // failure is logged and the loop continues.
        for(int i = 0; i<newNames.length && i != MAX_OPEN_VARS; ++i){
            try {
                openVariableInMatlab(newNames[i]);
            }
            catch (Exception e) {
                Log.log(e.getMessage());
            }
        }
    }

    /**
     * Open the variable in the Variable Editor
     */
    private static void openVariableInMatlab(String varName) throws Exception
    {
        // Does nothing when MATLAB is unavailable; otherwise it evaluates openvar with the name in
        // single quotes.
        if(Matlab.isMatlabAvailable()){
            Matlab.mtEval("openvar('"+varName+"');");
        }
    }

    /**
     * Shared base for the group and ungroup actions, holding the table they operate on. isEnabled
     * is overridden to report true regardless of the enabled flag.
     */
    public abstract static class GroupingAction extends MJAbstractAction
    {
        protected AbstractDatasetTable iAbstractDatasetTable;

        GroupingAction(AbstractDatasetTable table, String resource)
        {
            super(resource);
            iAbstractDatasetTable = table;
        }

        public boolean isEnabled()
        {
            return true;
        }

        /**
         * Registers a one-time model listener. After each table change, it checks whether the
         * selection now lies within one group (whenGrouped) or spans different groups (otherwise).
         * When the expected shape appears, it refreshes the popup from the new selection and
         * removes itself; until then it stays registered.
         */
        public void postUpdateSelection( final boolean whenGrouped )
        {
            iAbstractDatasetTable.getModel().addTableModelListener( new TableModelListener() {
            public void tableChanged(TableModelEvent e)
            {
                 int currSelGrpIndex = iAbstractDatasetTable.getTabularObjectColumnModel().getGroupIndex(iAbstractDatasetTable.getTabularObjectColumnModel().getSelectionModel().getMinSelectionIndex());
                 int grpIndexJustAfter = iAbstractDatasetTable.getTabularObjectColumnModel().getGroupIndex(iAbstractDatasetTable.getTabularObjectColumnModel().getSelectionModel().getMaxSelectionIndex());
                 if( ( whenGrouped && currSelGrpIndex == grpIndexJustAfter ) ||
                        ( !whenGrouped && currSelGrpIndex != grpIndexJustAfter ) ){
                    String[] vars = iAbstractDatasetTable.getSelectionVariableStrings();
                    iAbstractDatasetTable.updateForSelectionChange( vars );
                    // Removal happens inside the callback, so later model changes no longer
                    // trigger a refresh.
                    iAbstractDatasetTable.getModel().removeTableModelListener(this);
                }
            }
         });
        }
    }

    /**
     * The action triggered by "Ungroup Variable" menu item in the popup menu of a dataset EDT.
     */
    public static class UngroupVariableAction extends GroupingAction
    {
        /**
         * Label key is the class name plus ".ungroupvars".
         */
        public UngroupVariableAction(AbstractDatasetTable table)
        {
            super(table, ArrayUtils.getResource(table.getMatlabClassName() +".ungroupvars"));
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            TabularObjectColumnModel colModel = iAbstractDatasetTable.getTabularObjectColumnModel();
            // Does nothing unless exactly one spanning column is selected.
            if(!colModel.isSingleSpanningColumnSelected()) return;
            // MATLAB receives the variable value, its quoted name and the 1-based first selected
            // column.
            String ungroupCommand = "variableEditorUngroupCode("+iAbstractDatasetTable.getVariableName()+",'"+iAbstractDatasetTable.getVariableName()+"',"+Integer.toString(colModel.getSelectionModel().getMinSelectionIndex()+1)+")";
            ((TabularObjectTableModel) iAbstractDatasetTable.getModel()).evalMatlabString(ungroupCommand, true, true);
            // After ungrouping, the selection should cover separate groups, so the listener waits
            // for that.
            postUpdateSelection( false );
        }
    }

    /**
     * The action triggered by "Group Variables" menu item in the popup menu of a dataset EDT.
     */
    public static class GroupVariableAction extends GroupingAction
    {
        /**
         * Label key is the class name plus ".groupvars".
         */
        public GroupVariableAction(AbstractDatasetTable table)
        {
            super(table, ArrayUtils.getResource(table.getMatlabClassName() +".groupvars"));
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            TabularObjectColumnModel colModel = iAbstractDatasetTable.getTabularObjectColumnModel();
            // The first and last selected display columns are passed 1-based as the range to merge
            // into one variable.
            String groupCommand = "variableEditorGroupCode("+iAbstractDatasetTable.getVariableName()+",'"+iAbstractDatasetTable.getVariableName()+"',"+Integer.toString(colModel.getSelectionModel().getMinSelectionIndex()+1)+","+Integer.toString(colModel.getSelectionModel().getMaxSelectionIndex()+1)+")";
            ((TabularObjectTableModel) iAbstractDatasetTable.getModel()).evalMatlabString(groupCommand, true, true);
            // After grouping, the selection should fall within one group, so the listener waits
            // for that.
            postUpdateSelection( true );
        }
    }

    private class ConvertToCategoricalAction extends MJAbstractAction
    {
        ConvertToCategoricalAction()
        {
            // Label key is the class name plus ".convertcategorical"; the inner class can call
            // getMatlabClassName on the enclosing table.
            super(ArrayUtils.getResource(getMatlabClassName() +".convertcategorical"));
        }
        public void actionPerformed(ActionEvent actionEvent)
        {
            toCategorical();
        }
    }

    @Override
    public Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions()
    {
        // Dataset and separate-variable extraction are always included. The array extract is added
        // only when the selection's group order allows it, with its label set from the selection
        // type.
        Map<INewVariableProvider.CreationParams, MJAbstractAction> actionMap =
            new EnumMap<INewVariableProvider.CreationParams, MJAbstractAction>(INewVariableProvider.CreationParams.class);
        actionMap.put(INewVariableProvider.CreationParams.DATASET_ARRAY, fExtractAction);
        actionMap.put(INewVariableProvider.CreationParams.SEPARATE_VARS, fExtractDatasetVariablesAction);
        // Do not add this option if the last selected group precedes the first one
        TabularObjectColumnModel tabularColModel = getTabularObjectColumnModel();
        // Same group-order test as in updateForSelectionChange: a reversed order leaves
        // NUMERIC_ARRAY out of the map.
        if(tabularColModel.getGroupIndex(tabularColModel.getSelectionModel().getMinSelectionIndex()) >
           tabularColModel.getGroupIndex(tabularColModel.getSelectionModel().getMaxSelectionIndex()))
            return actionMap;

        SelectionType type = getSelectionType();
        switch (type) {
            case NUMERIC:
                fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newnumeric"));
                break;
            case CHAR:
                fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newchararray"));
                break;
            case CELL:
                fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newcell"));                
                break;
        }
        actionMap.put(INewVariableProvider.CreationParams.NUMERIC_ARRAY, fExtractDatasetVariableArrayAction);
        return actionMap;
    }

    public void cleanup()
    {
        super.cleanup();
        // After the inherited cleanup, the dataset extract action reference is dropped.
        fExtractAction = null;
    }

    Runnable getPostPasteSelectionRunnable(String newValueExpression, Point topLeft)
    {
       return new PostPasteSelectionRunnable(newValueExpression, topLeft);
    }

    /**
     * Sets the selection after a paste so that it covers the whole pasted value. The Point holds
     * the row in x and the column in y.
     */
    private class PostPasteSelectionRunnable implements Runnable
    {
        private final String iPastedDataExpression;
        private final Point iTopLeftCell;

        PostPasteSelectionRunnable(String newValueExpression, Point topLeft)
        {
            iPastedDataExpression = newValueExpression;
            iTopLeftCell = topLeft;
        }

        /**
         * The size query runs on the MATLAB thread and the selection change runs on the AWT event
         * thread, both through a MatlabWorker.
         */
        public void run()
        {
            (new MatlabWorker<double[]>() {
                @Override
                public double[] runOnMatlabThread() {
                    try {
                        // Asks MATLAB for the grid size of the pasted value, retrieved again by
                        // its key expression.
                        return (double[]) Matlab.mtEval("arrayviewfunc('variableEditorGridSize', " +
                                iPastedDataExpression + ");", 1);
                    } catch (Exception e) {
                        // Any failure yields null, which leaves the selection as it was.
                        return null;
                    }
                }
                @Override
                public void runOnAWTEventDispatchThread(double[] gridSize) {
                    // Example: top-left (2,1) with a 3x2 value selects rows 2 to 4 and columns 1
                    // to 2. Results that are not two-element leave the selection untouched.
                    if(gridSize != null && gridSize.length == 2){
                        clearSelection();
                        setRowSelectionInterval(iTopLeftCell.x, (iTopLeftCell.x+((int)gridSize[0])-1));
                        setColumnSelectionInterval(iTopLeftCell.y, (iTopLeftCell.y+((int)gridSize[1])-1));
                    }

                }
            }).start();
        }
    }

    public int[] getSelectedIndices()
    {
        // The selected indices come straight from the column model.
        TabularObjectColumnModel colModel = getTabularObjectColumnModel();
        return colModel.getSelectedIndices();
    }

    /** This method calculate the interval to set the selection based on
     * start column, end column for spanning metadata columns
     */
    public int[] getSelectionIntervalToSet(int startColumn, int endColumn)
    {
        // Turns group numbers into starting display columns by collapsing runs of equal variable
        // indices and adding the count of columns skipped so far. Example: indices [0,1,1,1,2]
        // give newIndices [0,1,4,0,0], so group 2 starts at column 4. Any group number at or
        // beyond the array length maps to 0.
        TabularObjectColumnModel tabularColumnModel = getTabularObjectColumnModel();
        int[] indices = tabularColumnModel.getVariableIndices();
        int[] newIndices = new int[indices.length];
        int count = 0;
        int offset = 0;
        for(int i=0;i<indices.length;i++){
            if(i == 0){
                newIndices[count++] = indices[i];
            }else if(indices[i] != indices[i-1]){
                newIndices[count++] = indices[i]+offset;
            }else
                offset++;
        }
        return new int[]{startColumn<newIndices.length?newIndices[startColumn]:0, endColumn<newIndices.length?newIndices[endColumn]:0};
    }

    @Override
    public void processKeyEvent(final KeyEvent e)
    {
        // When nothing is being edited, backspace with more than one row or column selected is
        // consumed without action. Every other key follows normal handling.
        if (!isEditing() && e.getKeyCode() == KeyEvent.VK_BACK_SPACE &&
            (getSelectedRowCount() > 1 || getSelectedColumnCount() > 1))
        {
            e.consume();
        } else {
            super.processKeyEvent(e);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Duration and calendarDuration columns are never editable; all other columns are. The
        // column model is cast directly to TabularObjectColumnModel.
        boolean result = true;
        TabularObjectColumnModel model = (TabularObjectColumnModel)getColumnModel();
        TabularObjectColumnModel.ClassType type = model.getColumnClassType(column);
        if(type == TabularObjectColumnModel.ClassType.DURATION
            || type == TabularObjectColumnModel.ClassType.CALENDAR_DURATION){
            result = false;
        }
        return result;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Before a categorical value is stored, its label list is replaced by the categories the
        // editor offers for that column.
        if(value != null && (value instanceof CategoricalScalar)){
            CategoricalScalar catScalar = (CategoricalScalar)value;
            catScalar.setLabels(CategoricalVariableEditor.getCategoricalItems(this, null, column));
            super.setValueAt(catScalar, row, column);
        }
        else {
            super.setValueAt(value, row, column);
        }
    }

    /** Gets the actions for the extract menu items */
    public MJAbstractAction[] getExtractMenuActions()
    {
        // Fixed order: dataset extract, separate variables, then array extract.
        MJAbstractAction[] actions = new MJAbstractAction[3];
        actions[0] = fExtractAction;
        actions[1] = fExtractDatasetVariablesAction;
        actions[2] = fExtractDatasetVariableArrayAction;
        return actions;
    }

    /** Return the selection type depending on the type of selection.  Used by the extract actions. */
    protected SelectionType getSelectionType() {
        // Numeric is checked before char, and anything else counts as cell; the order decides
        // mixed selections.
        SelectionType type;
        if (getTabularObjectColumnModel().isNumericSelection()) {
            type = SelectionType.NUMERIC;
        } else if (getTabularObjectColumnModel().isCharArraySelection()) {
            type = SelectionType.CHAR;
        } else {
            type = SelectionType.CELL;
        }
        return type;
    }

    @Override
    protected HashMap<String, String> getActionEventDataToLog(ActionEvent event) {
        // Adds two comma-joined fields to the inherited log data. columnClasses holds each
        // selected variable's lowercased class type, and columnSpans holds its column count.
        // Example: two selected variables spanning 1 and 3 columns give spans "1, 3".
        HashMap<String, String> eventData = super.getActionEventDataToLog(event);
        
        StringBuilder sb = new StringBuilder();
        StringBuilder spanSb = new StringBuilder();

        AbstractDatasetTable table = this;
        if (table.getTabularObjectColumnModel() != null) {
            List<TabularObjectColumnModel.VariableInfo> selectedVariableInfo = table.getTabularObjectColumnModel().getSelectedVariableInfo();
            if (selectedVariableInfo != null && !selectedVariableInfo.isEmpty()) {
                for (TabularObjectColumnModel.VariableInfo varInfo : selectedVariableInfo) {
                    sb.append(varInfo.getClassType().toString().toLowerCase(Locale.US));
                    sb.append(", ");
                    int[] columnRange = varInfo.getColumnRange();

                    // A missing or malformed column range is logged as a span of 1.
                    int span = 1;
                    if (columnRange != null && columnRange.length == 2) {
                        span = columnRange[1] - columnRange[0];
                    }
                    spanSb.append(span).append(", ");
                }
                // Cuts off the trailing ", " separator. The selection list is non-empty here,
                // so at least one separator is present.
                eventData.put("columnClasses", sb.toString().substring(0, sb.toString().length() - 2));
                eventData.put("columnSpans", spanSb.toString().substring(0, spanSb.toString().length() - 2));
            }
        } 
        return eventData;
    }

}
