/*
 * Shows a cell array as a spreadsheet-style table and builds its selection popup menu, which
 * offers open cell, transpose, sort and extract-to-new-variable, along with the graphing, plot
 * catalog, plot picker and copy actions that depend on the current selection. One SelListener
 * watches both the row and the column selection models. When a selection change settles, it clears
 * the selected-rows cache, rebuilds the popup, forwards the event to the registered graphing and
 * variable-identifier listeners, and re-enables menu items. Values derived from the selection are
 * computed on demand from the selected rows and columns, clipped to the data region, and turned
 * into subscript text such as name(sel). When the column model is an ArrayColumnModel, layout,
 * cell rectangles, index conversion and header sizing use that model's column positions instead of
 * the JTable defaults.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphingActionListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JSeparator;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CellTable extends AbstractMatlabObjectTable implements IGraphableInfoProvider, VariableIdentifierProvider, ISelectionOpenerProvider, IGraphingActionListener, IPlotPickerDisplayTrigger {
    /**
     * Opens the anchor cell. It is enabled only while exactly one valid row and one valid column
     * are selected; SelListener updates that state after construction.
     */
    private final MJAbstractAction fOpenCellAction;
    private MJAbstractAction fCatalogAction = null;
    private PlotCatalog fMorePlotsDlg = null;
    /**
     * Listeners told about graphable-selection changes. cleanup sets this to null, and SelListener
     * checks for null before iterating.
     */
    private List<ListSelectionListener> fGraphicListener = new Vector();
    private List<ListSelectionListener> fSimpleVariableListener = new Vector();
    private ListSelectionListener fLSL;
    private MJAbstractAction fArrayCopyAction;
    private MJAbstractAction fPlotPickerAction;
    private final Collection<PlotPickerOpener> fPlotPickerOpeners;
    /**
     * Both constants point to the same zero-length array, returned whenever no graphable data is
     * found.
     */
    private static final String[] STRINGS = new String[0];
    private static final String[] EMPTY_STRINGS = STRINGS;
    private MJMenu fSortMenu;
    private ExtractMenu fExtractMenu;
    private CellEditorProvider fProvider;
    /**
     * Result of the last super.getSelectedRows call. It is reused until SelListener clears it on
     * the next selection event, so repeated lookups during one event do not recompute the
     * selection.
     */
    private int[] fSelectedRowsCache;
    /**
     * Enabled only while the table is editable, as set by refreshObjectSpecificPopup.
     */
    protected final MJMenuItem fTransposeMenuItem;

    /**
     * Adds the popup entries in display order: open cell, separator, transpose, then the sort
     * submenu. The extract submenu is appended later, on each refreshObjectSpecificPopup.
     */
    public CellTable(MatlabCellTableModel tableModel) {
        super(tableModel);
        this.fSortMenu = null;
        this.fExtractMenu = null;
        this.fPlotPickerAction = null;
        this.fPlotPickerOpeners = new ArrayList();
        this.fOpenCellAction = new OpenCellAction();
        this.fSelectionPopupMenu.add(this.fOpenCellAction);
        this.fSelectionPopupMenu.add(new JSeparator());
        this.fTransposeMenuItem = new MJMenuItem(ArrayUtils.getResource("transpose.Title"));
        this.fTransposeMenuItem.setName("Transpose");
        this.fTransposeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ((ITableController) CellTable.this.getModel()).transpose();
            }
        });
        this.fSelectionPopupMenu.add(this.fTransposeMenuItem);
        this.fSortMenu = new MJMenu(ArrayUtils.getResource("sort.Title"));
        MJMenuItem ascending = new MJMenuItem(ArrayUtils.getResource("sort.Ascending"));
        MJMenuItem descending = new MJMenuItem(ArrayUtils.getResource("sort.Descending"));
        this.fSortMenu.add(ascending);
        this.fSortMenu.add(descending);
        // Stays hidden until SelListener finds a selection for which isSortEnabledForSelection is
        // true.
        this.fSortMenu.setVisible(false);
        this.fSortMenu.setName("Sort");
        ascending.setName("Sort_Ascending");
        descending.setName("Sort_Descending");
        this.fSelectionPopupMenu.add(this.fSortMenu);
        ascending.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Clips the selected view columns to the data region along dimension 1, then
                // shifts them to one-based indices for sortRows; for example, selected columns
                // {0,2} become {1,3}. A null result is passed on unchanged.
                int[] columns = CellTable.this.restrictRowColumnSpecToValidRegion(CellTable.this.getColumnModel().getSelectedColumns(), 1);
                if (null != columns) {
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = columns[i] + 1;
                    }
                }
                ((ITableController) CellTable.this.getModel()).sortRows(columns, ITableController.SortDirection.ASCENDING);
            }
        });
        descending.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Does the same column conversion as the ascending handler; only the sort
                // direction differs.
                int[] columns = CellTable.this.restrictRowColumnSpecToValidRegion(CellTable.this.getColumnModel().getSelectedColumns(), 1);
                if (null != columns) {
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = columns[i] + 1;
                    }
                }
                ((ITableController) CellTable.this.getModel()).sortRows(columns, ITableController.SortDirection.DESCENDING);
            }
        });
        this.fCatalogAction = new MorePlotsAction();
        // Only notifies the registered PlotPickerOpeners. Nothing happens if none are registered.
        this.fPlotPickerAction = new MJAbstractAction(ArrayUtils.getResource("menu.picker")) {
            @Override
            public void actionPerformed(ActionEvent evt) {
                CellTable.this.firePlotPickerRequested();
            }
        };
        // One listener instance serves both the row and the column selection models, so a change
        // on either axis runs the same refresh. cleanup detaches it from both.
        this.fLSL = new SelListener();
        getSelectionModel().addListSelectionListener(this.fLSL);
        getColumnModel().getSelectionModel().addListSelectionListener(this.fLSL);
        // Registers for graphingActionsChanged callbacks; cleanup removes the registration.
        GraphingActionFactory.addGraphingActionListener(this);
        setName("CellTable");
    }

    public void setProvider(CellEditorProvider provider) {
        this.fProvider = provider;
    }

    private void firePlotPickerRequested() {
        // Calls each opener in the order it was added.
        for (PlotPickerOpener pp : this.fPlotPickerOpeners) {
            pp.openPlotPicker();
        }
    }

    @Override
    public void addPlotPickerOpener(PlotPickerOpener pp) {
        this.fPlotPickerOpeners.add(pp);
    }

    @Override
    public void removePlotPickerOpener(PlotPickerOpener pp) {
        this.fPlotPickerOpeners.remove(pp);
    }

    @Override
    public void cleanup() {
        // Undoes the constructor's wiring: unregisters from the factory, empties the menus,
        // detaches the selection listener from both models, and nulls the listener lists and
        // caches before the superclass cleans up. The table is not meant to be used after this.
        GraphingActionFactory.removeGraphingActionListener(this);
        if (this.fExtractMenu != null) {
            this.fExtractMenu.removeAll();
        }
        this.fSortMenu.removeAll();
        this.fSelectionPopupMenu.removeAll();
        getSelectionModel().removeListSelectionListener(this.fLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(this.fLSL);
        this.fLSL = null;
        this.fGraphicListener = null;
        this.fSimpleVariableListener = null;
        this.fCatalogAction = null;
        this.fSelectedRowsCache = null;
        super.cleanup();
    }

    private class SelListener implements ListSelectionListener {
        private SelListener() {
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // The cache is cleared on every event, including adjusting ones, so getSelectedRows
            // never returns the selection from before the change.
            CellTable.this.fSelectedRowsCache = null;
            // The heavier work waits until the selection stops adjusting, for example when a mouse
            // drag ends.
            if (!e.getValueIsAdjusting()) {
                int[] selectedRows = CellTable.this.restrictRowColumnSpecToValidRegion(CellTable.this.getSelectedRows(), 0);
                int[] selectedCols = CellTable.this.restrictRowColumnSpecToValidRegion(CellTable.this.getSelectedColumns(), 1);
                CellTable.this.refreshObjectSpecificPopup();
                if (CellTable.this.fGraphicListener != null) {
                    for (ListSelectionListener listener : CellTable.this.fGraphicListener) {
                        listener.valueChanged(e);
                    }
                }
                if (CellTable.this.fSimpleVariableListener != null) {
                    for (ListSelectionListener idListener : CellTable.this.fSimpleVariableListener) {
                        idListener.valueChanged(e);
                    }
                }
                if (CellTable.this.fExtractMenu != null) {
                    // Extraction needs at least one valid row and one valid column. A selection
                    // lying wholly outside the data region clips to empty arrays and disables the
                    // menu.
                    CellTable.this.fExtractMenu.setEnabled(selectedRows.length > 0 && selectedCols.length > 0);
                }
                boolean enableIt = selectedRows.length == 1 && selectedCols.length == 1;
                CellTable.this.fOpenCellAction.setEnabled(enableIt);
                // Sorting is offered only when isSortEnabledForSelection approves the current
                // selection.
                CellTable.this.fSortMenu.setVisible(CellTable.this.isSortEnabledForSelection());
            }
        }
    }

    @Override
    public void graphingActionsChanged() {
        for (ListSelectionListener listener : this.fGraphicListener) {
            // Sends a synthetic, non-adjusting event covering rows 0 to getRowCount()-1 so that
            // graphing listeners re-query the current selection. With zero rows the range is 0 to
            // -1.
            listener.valueChanged(new ListSelectionEvent(this, 0, getRowCount() - 1, false));
        }
    }

    private void addExtractMenu(MJPopupMenu menu, Map<INewVariableProvider.CreationParams, MJAbstractAction> actions) {
        // Builds a fresh submenu on each call. ALL is always added, ROWS only when more than one
        // row is selected, and COLUMNS only when more than one column is selected; a 1x3 selection
        // gets ALL and COLUMNS. These counts come from the raw selection and are not clipped.
        removeExtractMenu();
        this.fExtractMenu = new ExtractMenu(ArrayUtils.getResource("Action.create-variable-from-selection.Label"));
        this.fExtractMenu.add(actions.get(INewVariableProvider.CreationParams.ALL));
        if (getSelectedRowCount() > 1) {
            this.fExtractMenu.add(actions.get(INewVariableProvider.CreationParams.ROWS));
        }
        if (getSelectedColumnCount() > 1) {
            this.fExtractMenu.add(actions.get(INewVariableProvider.CreationParams.COLUMNS));
        }
        menu.add(this.fExtractMenu);
    }

    @Override
    public int[] getSelectedRows() {
        int[] retArray;
        // While the cache is set, every caller receives the same array instance until the next
        // selection event.
        if (this.fSelectedRowsCache != null) {
            retArray = this.fSelectedRowsCache;
        } else {
            retArray = super.getSelectedRows();
            this.fSelectedRowsCache = retArray;
        }
        return retArray;
    }

    private void removeExtractMenu() {
        // The field itself is kept, so SelListener may still toggle the detached menu.
        if (this.fExtractMenu != null) {
            this.fExtractMenu.removeAll();
            this.fSelectionPopupMenu.remove(this.fExtractMenu);
        }
    }

    public void refreshObjectSpecificPopup() {
        if (this.fSelectionPopupMenu != null) {
            // Cancels any edit in progress before the popup changes.
            if (getCellEditor() != null) {
                getCellEditor().cancelCellEditing();
            }
            // Minimal-menu mode drops the extract menu. Otherwise it is rebuilt from the
            // provider's creation actions; with no provider set, any earlier extract menu stays as
            // it is.
            if (useMinimalMenus()) {
                removeExtractMenu();
            } else if (this.fProvider != null) {
                addExtractMenu(this.fSelectionPopupMenu, this.fProvider.getCreationActions());
            }
            this.fSortMenu.setEnabled(this.fEditable);
            this.fTransposeMenuItem.setEnabled(this.fEditable);
            UserActionLogger.addLoggingActionListener(this.fSelectionPopupMenu, new AbstractMatlabTable.LoggingActionListener());
        }
    }

    @Override
    public String[] getGraphableNames() {
        // Both axes are clipped to the data region before probing cell contents.
        return getGraphableNames(restrictRowColumnSpecToValidRegion(getSelectedRows(), 0), restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1));
    }

    @Override
    public Action getPlotPickerAction() {
        return this.fPlotPickerAction;
    }

    /**
     * Groups the selected indices into intervals and builds the selection text. When ArrayUtils
     * returns an empty selection string, the bare variable name is used; otherwise it produces
     * name(sel), and with cell2mat set it wraps that as cell2mat(name(sel)) or cell2mat(name).
     */
    private String getSelectionSubsrefString(int[] selectedRows, int[] selectedCols, boolean cell2mat) {
        String subsrefValue;
        String cell2matValue;
        List rowSelectionIntervals = DatasetTable.getSelectionIntervals(selectedRows);
        List colSelectionIntervals = DatasetTable.getSelectionIntervals(selectedCols);
        TableModel model = getModel();
        // -1 is passed to ArrayUtils as the bound when the model supplies no data bounds.
        int numRows = -1;
        int numCols = -1;
        if (model instanceof IDataBoundsSupplier) {
            // The last data index plus one gives the count; a last data row of 4 means 5 rows.
            numRows = ((IDataBoundsSupplier) model).getLastDataRow() + 1;
            numCols = ((IDataBoundsSupplier) model).getLastDataColumn() + 1;
        }
        String selectionString = ArrayUtils.getSelectionString(rowSelectionIntervals, numRows, colSelectionIntervals, numCols);
        if (cell2mat) {
            if (selectionString.isEmpty()) {
                cell2matValue = "cell2mat(" + getVariableName() + ")";
            } else {
                cell2matValue = "cell2mat(" + getVariableName() + "(" + selectionString + "))";
            }
            return cell2matValue;
        }
        if (selectionString.isEmpty()) {
            subsrefValue = getVariableName();
        } else {
            subsrefValue = getVariableName() + "(" + selectionString + ")";
        }
        return subsrefValue;
    }

    private String[] getGraphableNames(int[] rows, int[] cols) {
        // Probes up to three cells to decide whether the selection can be graphed: the first
        // selected cell, then the cell in the second selected row, then the cell in the second
        // selected column. If the second row or column is the one used, the first row or column is
        // dropped from the subscript; rows {0,1,2} with a non-graphable first cell become rows
        // {1,2}. Numeric probe cells ask for cell2mat wrapping, string cells do not.
        if (useMinimalMenus()) {
            // Minimal menus offer nothing to plot.
            return STRINGS;
        }
        String[] variableNames = EMPTY_STRINGS;
        if (rows.length >= 1 && cols.length >= 1) {
            if (isCellNumericScalar(rows[0], cols[0]) || isCellString(rows[0], cols[0])) {
                variableNames = new String[]{getSelectionSubsrefString(rows, cols, isCellNumericScalar(rows[0], cols[0]))};
            } else if (rows.length > 1 && (isCellNumericScalar(rows[1], cols[0]) || isCellString(rows[1], cols[0]))) {
                variableNames = new String[]{getSelectionSubsrefString(Arrays.copyOfRange(rows, 1, rows.length), cols, isCellNumericScalar(rows[1], cols[0]))};
            } else if (cols.length > 1 && (isCellNumericScalar(rows[0], cols[1]) || isCellString(rows[0], cols[1]))) {
                variableNames = new String[]{getSelectionSubsrefString(rows, Arrays.copyOfRange(cols, 1, cols.length), isCellNumericScalar(rows[0], cols[1]))};
            }
            return variableNames;
        }
        return variableNames;
    }

    @Override
    public String[] getGraphableSizes() {
        return getGraphableSizes(restrictRowColumnSpecToValidRegion(getSelectedRows(), 0), restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1));
    }

    private String[] getGraphableSizes(int[] rows, int[] cols) {
        // Reports the clipped selection as rows x cols; 3 rows and 2 columns give 3x2. Unlike
        // getGraphableNames, the count includes a skipped first row or column, and only numeric
        // probe cells count, not string cells.
        String[] sizes = EMPTY_STRINGS;
        if (rows.length >= 1 && cols.length >= 1) {
            if (isCellNumericScalar(rows[0], cols[0]) || (rows.length > 1 && isCellNumericScalar(rows[1], cols[0]))) {
                sizes = new String[]{rows.length + "x" + cols.length};
            } else if (cols.length > 1 && isCellNumericScalar(rows[0], cols[1])) {
                sizes = new String[]{rows.length + "x" + cols.length};
            }
            return sizes;
        }
        return sizes;
    }

    @Override
    public String[] getGraphableClasses() {
        return getGraphableClasses(restrictRowColumnSpecToValidRegion(getSelectedRows(), 0), restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1));
    }

    private String[] getGraphableClasses(int[] rows, int[] cols) {
        // Uses the same probe order as getGraphableSizes. Whenever a numeric probe cell is found,
        // the class is reported as double.
        String[] classes = EMPTY_STRINGS;
        if (rows.length >= 1 && cols.length >= 1) {
            if (isCellNumericScalar(rows[0], cols[0]) || (rows.length > 1 && isCellNumericScalar(rows[1], cols[0]))) {
                classes = new String[]{"double"};
            } else if (cols.length > 1 && isCellNumericScalar(rows[0], cols[1])) {
                classes = new String[]{"double"};
            }
            return classes;
        }
        return classes;
    }

    private class MorePlotsAction extends ArrayUtils.BaseAction {
        /**
         * Gets the shared PlotCatalog instance on first use and reuses it afterwards.
         */
        MorePlotsAction() {
            super("show-plot-catalog", "show-plot-catalog");
            CellTable.this.registerWithMapsUsingKeyBindingManager(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (CellTable.this.fMorePlotsDlg == null) {
                CellTable.this.fMorePlotsDlg = PlotCatalog.getInstance();
            }
            String[] names = CellTable.EMPTY_STRINGS;
            // getSelectionNameString returns null when no valid cell is selected, and the catalog
            // then gets an empty list.
            if (CellTable.this.getSelectionNameString() != null) {
                names = CellTable.this.getGraphableNames();
            }
            CellTable.this.fMorePlotsDlg.setPlottedVars(names);
            CellTable.this.fMorePlotsDlg.show();
        }
    }

    @Override
    public final Action getMorePlotsAction() {
        return this.fCatalogAction;
    }

    @Override
    public void addGraphableSelectionListener(ListSelectionListener l) {
        this.fGraphicListener.add(l);
    }

    @Override
    public void removeGraphableSelectionListener(ListSelectionListener l) {
        this.fGraphicListener.remove(l);
    }

    protected boolean isCellNumericScalar(int row, int col) {
        // True only for ValueDataSection cells that report isComplexScalar or isComplexArray. Null
        // and any other content give false.
        Object o = getValueAt(row, col);
        return o != null && o instanceof ValueDataSection && (((ValueDataSection) o).isComplexScalar() || ((ValueDataSection) o).isComplexArray());
    }

    protected boolean isCellString(int row, int col) {
        boolean retValue = false;
        // Any String cell content counts, including an empty string.
        Object o2 = getValueAt(row, col);
        if (o2 != null && (o2 instanceof String)) {
            retValue = true;
        }
        return retValue;
    }

    @Override
    public VariableIdentifier getVariableIdentifier() {
        // The same selection text serves as both names of the identifier. It is null when no valid
        // cell is selected.
        String var = getSelectionNameString();
        return new VariableIdentifier(var, var, getVariable().getWorkspaceID());
    }

    @Override
    public void addVariableIdentifierListener(ListSelectionListener l) {
        this.fSimpleVariableListener.add(l);
    }

    @Override
    public void removeVariableIdentifierListener(ListSelectionListener l) {
        this.fSimpleVariableListener.remove(l);
    }

    @Override
    public final Action getSelectionOpenerAction() {
        return this.fOpenCellAction;
    }

    /**
     * Builds the same subscript text as getSelectionSubsrefString without the cell2mat option, but
     * returns null instead of the bare name when either clipped axis is empty.
     */
    private String getSelectionNameString() {
        String var = null;
        int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (rows.length > 0 && cols.length > 0) {
            List rowSelectionIntervals = DatasetTable.getSelectionIntervals(rows);
            List colSelectionIntervals = DatasetTable.getSelectionIntervals(cols);
            TableModel model = getModel();
            int numRows = -1;
            int numCols = -1;
            if (model instanceof IDataBoundsSupplier) {
                numRows = ((IDataBoundsSupplier) model).getLastDataRow() + 1;
                numCols = ((IDataBoundsSupplier) model).getLastDataColumn() + 1;
            }
            String selectionString = ArrayUtils.getSelectionString(rowSelectionIntervals, numRows, colSelectionIntervals, numCols);
            if (selectionString.isEmpty()) {
                var = getVariableName();
            } else {
                var = getVariableName() + '(' + selectionString + ')';
            }
        }
        return var;
    }

    private class OpenCellAction extends ArrayUtils.BaseAction {
        private OpenCellAction() {
            super("open-selection", "OpenCell");
            CellTable.this.registerWithMapsUsingKeyBindingManager(this);
            // Computes the initial enabled state once, from whatever selection exists at
            // construction time.
            setEnabled(CellTable.this.restrictRowColumnSpecToValidRegion(CellTable.this.getSelectedRows(), 0).length == 1 && CellTable.this.restrictRowColumnSpecToValidRegion(CellTable.this.getSelectedColumns(), 1).length == 1);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            CellTable.this.openAnchorCell();
        }
    }

    @Override
    public final Action getCopyAction() {
        // Created lazily and then reused for the life of the table.
        if (this.fArrayCopyAction == null) {
            this.fArrayCopyAction = new CellTableCopyAction();
        }
        return this.fArrayCopyAction;
    }

    private class CellTableCopyAction extends SpreadsheetTable.CopyAction {
        private CellTableCopyAction() {
            super(CellTable.this);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Replaces the inherited copy behaviour: the clipboard is filled from the selection's
            // variable identifier.
            CellTable.this.populateClipboardFromIdentifier(CellTable.this.getVariableIdentifier());
        }
    }

    @Override
    protected TableColumnModel createDefaultColumnModel() {
        // The ArrayColumnModel branches in the layout, geometry and index methods below apply
        // while this default column model is in use.
        return new ArrayColumnModel(0);
    }

    @Override
    public void setColumnWidth(int col, int width) {
        // Sets the width on the column directly.
        getColumnModel().getColumn(col).setWidth(width);
    }

    @Override
    public void doLayout() {
        // With ArrayColumnModel, JTable's column-resizing layout is skipped and only the layout
        // manager, if there is one, lays out the table.
        if (getColumnModel() instanceof ArrayColumnModel) {
            LayoutManager lm = getLayout();
            if (lm != null) {
                lm.layoutContainer(this);
                return;
            }
            return;
        }
        super.doLayout();
    }

    @Override
    public Rectangle getCellRect(int row, int col, boolean includeSpacing) {
        // Out-of-range indices, or any other column model, fall back to the JTable geometry.
        if (!(getColumnModel() instanceof ArrayColumnModel) || row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) {
            return super.getCellRect(row, col, includeSpacing);
        }
        int[] positions = ((SpreadsheetColumnModel) getColumnModel()).getColumnPosition(col);
        // x and the inclusive width come from the pair of positions start and end, and y is row
        // times that row's height. For example, positions {10,59} in row 2 with height 16 give
        // x=10, y=32, width 50, height 16.
        Rectangle cellFrame = new Rectangle(positions[0], row * getRowHeight(row), (positions[1] - positions[0]) + 1, getRowHeight(row));
        if (!includeSpacing) {
            // Each margin is capped at the cell size so the width and height stay at or above
            // zero. Half of each margin goes on the leading side; a column margin of 1 adds no x
            // offset but reduces the width by 1.
            int rowMargin = Math.min(getRowMargin(), cellFrame.height);
            int columnMargin = Math.min(getColumnModel().getColumnMargin(), cellFrame.width);
            cellFrame.setBounds(cellFrame.x + (columnMargin / 2), cellFrame.y + (rowMargin / 2), cellFrame.width - columnMargin, cellFrame.height - rowMargin);
        }
        return cellFrame;
    }

    @Override
    public int convertColumnIndexToModel(int viewColumnIndex) {
        // View and model columns are the same whenever reordering is off, which
        // CellArrayTableHeader enforces.
        if ((getColumnModel() instanceof ArrayColumnModel) && !getTableHeader().getReorderingAllowed()) {
            return viewColumnIndex;
        }
        return super.convertColumnIndexToModel(viewColumnIndex);
    }

    @Override
    public int convertColumnIndexToView(int modelColumnIndex) {
        // Under ArrayColumnModel, model indices are always returned unchanged as view indices.
        if (getColumnModel() instanceof ArrayColumnModel) {
            return modelColumnIndex;
        }
        return super.convertColumnIndexToView(modelColumnIndex);
    }

    @Override
    public void createDefaultColumnsFromModel() {
        TableColumnModel colModel = getColumnModel();
        TableModel model = getModel();
        // Instead of creating TableColumn objects, clears the spreadsheet column model and sets
        // its count to the table model's column count.
        if (model == null || !(colModel instanceof ArrayColumnModel)) {
            super.createDefaultColumnsFromModel();
        } else {
            ((SpreadsheetColumnModel) colModel).clear();
            ((ArrayColumnModel) colModel).setColumnCount(model.getColumnCount());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        int height = 0;
        int rowCount = getRowCount();
        // The height is the bottom edge of the last row's cell in column 0; ten rows of 16 pixels
        // give 160. It is used only in the ArrayColumnModel branch, together with the total column
        // width.
        if (rowCount > 0 && getColumnCount() > 0) {
            Rectangle r = getCellRect(rowCount - 1, 0, true);
            height = r.y + r.height;
        }
        if (getColumnModel() instanceof ArrayColumnModel) {
            return new Dimension(getColumnModel().getTotalColumnWidth(), height);
        }
        return super.getPreferredSize();
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // The preferred size is derived from the columns under ArrayColumnModel, so setting it
        // there fails when assertions are enabled.
        assert !(getColumnModel() instanceof ArrayColumnModel);
        super.setPreferredSize(preferredSize);
    }

    static class CellArrayTableHeader extends AbstractSpreadsheetTable.SpreadsheetTableHeader {
        CellArrayTableHeader(TableColumnModel colModel) {
            super(colModel);
            // Turning off reordering keeps convertColumnIndexToModel on its identity path.
            setReorderingAllowed(false);
        }

        @Override
        public Rectangle getHeaderRect(int column) {
            if (getColumnModel() instanceof ArrayColumnModel) {
                if (column < 0 || column >= getColumnModel().getColumnCount()) {
                    return super.getHeaderRect(column);
                }
                // The header spans the column's start to end positions. Its height is the font
                // height or HEADER_HEIGHT, whichever is larger.
                int[] positions = ((SpreadsheetColumnModel) getColumnModel()).getColumnPosition(column);
                int fontHeight = getFontMetrics(getFont()).getHeight();
                int height = fontHeight > CellTable.HEADER_HEIGHT ? fontHeight : CellTable.HEADER_HEIGHT;
                return new Rectangle(positions[0], 0, positions[1] - positions[0], height);
            }
            return super.getHeaderRect(column);
        }

        @Override
        public Dimension getPreferredSize() {
            TableColumnModel colModel = getColumnModel();
            if (colModel instanceof ArrayColumnModel) {
                int fontHeight = getFontMetrics(getFont()).getHeight();
                // Uses the same height rule as getHeaderRect, across the total column width.
                int headerHeight = fontHeight > CellTable.HEADER_HEIGHT ? fontHeight : CellTable.HEADER_HEIGHT;
                return new Dimension(colModel.getTotalColumnWidth(), headerHeight);
            }
            return super.getPreferredSize();
        }

        @Override
        public void setPreferredSize(Dimension preferredSize) {
            // The header size is derived as well, so setting it under ArrayColumnModel fails when
            // assertions are enabled.
            assert !(getColumnModel() instanceof ArrayColumnModel);
            super.setPreferredSize(preferredSize);
        }
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // The header is built with the table's current column model.
        return new CellArrayTableHeader(this.columnModel);
    }
}
