/*
 * Shows a MATLAB array variable as an editable spreadsheet table. It builds the right-click menu
 * for a selection, with transpose, sort, brushing and extract-to-new-variable entries, and turns
 * the current selection into index text such as name(rows,cols) for plotting, copying and variable
 * identification. A single selection listener, registered on both the row and the column selection
 * models, clears the row cache, rebuilds the popup and forwards each finished selection change to
 * graphing and variable-identifier listeners. When the column model is an ArrayColumnModel,
 * layout, cell rectangles and index conversion come from column positions instead of JTable's
 * per-column objects. cleanup() undoes the registrations made in the constructor.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.brushing.BrushingActionFactory;
import com.mathworks.mlwidgets.array.brushing.IBrushableInfoProvider;
import com.mathworks.mlwidgets.array.brushing.SpreadsheetTableBrushManager;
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
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table for one array variable; it is also the provider the graphing, brushing, variable-transfer
 * and plot-picker code query for selection names, sizes and classes.
 */
public class ArrayTable extends AbstractMatlabTable
                        implements IGraphableInfoProvider,
                                   VariableIdentifierProvider,
                                   IBrushableInfoProvider,
                                   IGraphingActionListener,
                                   IPlotPickerDisplayTrigger {
    //--- Protected instance properties
    private MatlabArrayTableModel fMATModel;
    /**
     * Plot catalog dialog, fetched from PlotCatalog.getInstance() the first time the more-plots
     * action runs.
     */
    protected PlotCatalog fMorePlotsDlg = null;
    protected MJAbstractAction fCatalogAction;
    /**
     * Listeners notified after each non-adjusting selection change and on graphingActionsChanged;
     * set to null by cleanup.
     */
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>(); //graphables
    /**
     * Listeners notified after each non-adjusting selection change; set to null by cleanup.
     */
    private List<ListSelectionListener> fSimpleVariableListener = new Vector<ListSelectionListener>(); //variable identifier
    private SpreadsheetTableBrushManager fBrushManager = null;
    /**
     * The single selection listener, kept so that cleanup can remove it from both selection
     * models.
     */
    private ListSelectionListener fLSL;

    private static final String[] EMPTY_STRINGS = new String[0];
    private MJAbstractAction fPlotPickerAction = null;
    private Collection<PlotPickerOpener> fPlotPickerOpeners = new ArrayList<PlotPickerOpener>();
    private MJMenu fSortMenu = null;
    private MJMenu fBrushMenu = null;
    private ArrayEditorProvider fProvider;

    /**
     * Current "create variable from selection" submenu; replaced each time the popup is refreshed
     * with full menus.
     */
    private ExtractMenu fExtractMenu = null;

    /**
     * Read only by the constructor, so a change affects tables built afterwards.
     */
    private static boolean sDisableSaveOnFocusLoss = false;

    /**
     * True once the brush mode and brushing actions have been added to fBrushMenu; it stops
     * updateBrushMenu from adding them twice and is reset when the menu is removed.
     */
    private boolean fBrushManagerAdded = false;

    /**
     * Result of super.getSelectedRows(), reused until the selection listener sets it back to null.
     */
    private int[] fSelectedRowsCache;

    protected final MJMenuItem fTransposeMenuItem;

    /**
     * Sets the static flag and returns its previous value, so a caller can restore it afterwards,
     * e.g. old = dsofl(true); build tables; dsofl(old).
     */
    public static boolean dsofl( boolean disable ) {
        final boolean current_value = sDisableSaveOnFocusLoss;
        sDisableSaveOnFocusLoss = disable;
        return current_value;
    }

    public ArrayTable( final MatlabArrayTableModel matModel ) {
        super( matModel );

        // Unless disabled, sets JTable's "terminateEditOnFocusLost" property so a pending cell
        // edit is ended when the table loses focus.
        if( ! sDisableSaveOnFocusLoss ) {
            putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
        }
        final TableCellRenderer tcr = getDefaultRenderer( Object.class );
        // Swing's "html.disable" property keeps cell text that starts with <html> from being
        // rendered as markup; setDefaultRenderer applies the same to renderers set later.
        if( tcr instanceof JComponent ) {
            //Turn off HTML processing from renderer
            ( (JComponent)tcr ).putClientProperty( "html.disable", Boolean.TRUE );
        }

        this.fMATModel = matModel;

        // The brush menu is created before the separator, so it sits above the transpose and sort
        // entries in the popup.
        createBrushMenu();

        final MJPopupMenu popup = fSelectionPopupMenu;
        popup.add(new JSeparator());

        fTransposeMenuItem = new MJMenuItem( ArrayUtils.getResource( "transpose.Title" ) );

        fTransposeMenuItem.setName( "Transpose" );
        fTransposeMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                fMATModel.transpose();
            }
        } );
        popup.add( fTransposeMenuItem );
        // Transpose follows the table's editable state; refreshObjectSpecificPopup updates it
        // again.
        fTransposeMenuItem.setEnabled( fEditable );

        fSortMenu = new MJMenu( ArrayUtils.getResource( "sort.Title" ) );
        final MJMenuItem ascItem = new MJMenuItem( ArrayUtils.getResource( "sort.Ascending" ) );
        final MJMenuItem descItem = new MJMenuItem( ArrayUtils.getResource( "sort.Descending" ) );

        fSortMenu.setName( "Sort" );
        ascItem.setName( "Sort_Ascending" );
        descItem.setName( "Sort_Descending" );

        fSortMenu.add( ascItem );
        fSortMenu.add( descItem );
        // Hidden until refreshObjectSpecificPopup finds the selection sortable.
        fSortMenu.setVisible( false );
        popup.add( fSortMenu );

        ascItem.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Selected columns are clipped to the valid region (flag 1, the same one used for
                // columns elsewhere) and then shifted by one into model numbering, e.g. view
                // columns 0 and 2 are sent as 1 and 3; a null result goes to sortRows unchanged.
                int[] selectedColumns = restrictRowColumnSpecToValidRegion(getColumnModel().getSelectedColumns(), 1);
                if (selectedColumns != null) {
                    // Need to update the column numbers as the model column numbers are
                    // off by one from whats being displayed - which also accounts for the
                    // New Variable row header
                    for (int col = 0; col < selectedColumns.length; col++) {
                        ++selectedColumns[col];
                    }
                }
                fMATModel.sortRows(selectedColumns, ITableController.SortDirection.ASCENDING);
            }
        } );
        // Same column handling as the ascending item, sorting in descending order.
        descItem.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                int[] selectedColumns = restrictRowColumnSpecToValidRegion(getColumnModel().getSelectedColumns(), 1);
                if (selectedColumns != null) {
                    // Need to update the column numbers as the model column numbers are
                    // off by one from whats being displayed - which also accounts for the
                    // New Variable row header
                    for (int col = 0; col < selectedColumns.length; col++){
                        ++selectedColumns[col];
                    }
                }
                fMATModel.sortRows(selectedColumns, ITableController.SortDirection.DESCENDING);
            }
        } );
        fCatalogAction = new MorePlotsAction();
        fPlotPickerAction = new MJAbstractAction(ArrayUtils.getResource("menu.picker"))
        {
            public void actionPerformed(final ActionEvent e)
            {
                firePlotPickerRequested();
            }
        };

        // Must come after fSortMenu, fTransposeMenuItem and the actions are built, because the
        // refresh dereferences the sort menu and transpose item.
        refreshObjectSpecificPopup();
        //Add the listener... just this once...
        fLSL = new SelListener();
        ((AbstractSpreadsheetTable)this).getSelectionModel().addListSelectionListener( fLSL );
        ((AbstractSpreadsheetTable)this).getColumnModel().getSelectionModel().addListSelectionListener( fLSL );

        // Adds the brushing entries if the refresh did not; the fBrushManagerAdded flag keeps them
        // from being added twice.
        updateBrushMenu();
        // Registers for graphingActionsChanged callbacks; cleanup unregisters.
        GraphingActionFactory.addGraphingActionListener(this);
    }

    /**
     * Returns the same array instance until the next selection event, so callers must not modify
     * it.
     */
    @Override
    public int[] getSelectedRows() {

        // Cache the selected rows list so that it is not being computed every time.

        if (fSelectedRowsCache != null) {
            return fSelectedRowsCache;
        }
        fSelectedRowsCache = super.getSelectedRows();
        return fSelectedRowsCache;
    }

    @Override
    public void setTableHeader(JTableHeader header) {
        // When assertions are enabled, only ArrayTableHeader instances are accepted, since index
        // conversion relies on its disabled column reordering.
        assert header instanceof ArrayTableHeader;
        super.setTableHeader(header);
    }

    public void setProvider (ArrayEditorProvider provider) {
        fProvider = provider;
    }

    /***
     * Uses an ArrayTableHeader, which doesn't allow moving of columns.
     **/
    @Override
    protected JTableHeader createDefaultTableHeader() {
        // Reordering is off in this header, which lets convertColumnIndexToModel treat view and
        // model indices as equal.
        return new ArrayTableHeader( columnModel ) ;
    }

    protected boolean areAllSelectedCellsEditable() {
        return true;
    }

    // Overriding the layout functions so that we can support spreadsheets with
    // arbitrary number of columns.
    @Override
    public void doLayout() {
        // With an ArrayColumnModel, JTable's own column-resizing layout is skipped and only the
        // container's layout manager, if any, is run.
        if (getColumnModel() instanceof ArrayColumnModel) {
            LayoutManager lm = getLayout();
            if (lm != null) {
                lm.layoutContainer(this);
            }
        }
        else {
            super.doLayout();
        }
    }

    @Override
    public Rectangle getCellRect(int row, int col, boolean includeSpacing) {

        // The fast path applies only to in-range cells; anything else, including negative indices,
        // goes to JTable.
        if (getColumnModel() instanceof ArrayColumnModel && row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount()) {

            int pos[] = ((SpreadsheetColumnModel) getColumnModel()).getColumnPosition(col);

            // Width is end minus start plus one; y assumes every row above has this row's height,
            // e.g. row 3 at height 16 gives y = 48.
            Rectangle r = new Rectangle(pos[0], row * getRowHeight(row), pos[1] - pos[0] + 1, getRowHeight(row));

            if (!includeSpacing) {
                int rm = Math.min(getRowMargin(), r.height);
                int cm = Math.min(getColumnModel().getColumnMargin(), r.width);
                // Half of each margin, capped at the cell size, is trimmed from each side; with
                // row margin 1 and column margin 1, x and y stay the same (1/2 = 0) while width
                // and height each shrink by 1.
                r.setBounds(r.x + cm / 2, r.y + rm / 2, r.width - cm, r.height - rm);
            }

            return r;
        }
        else {
            return super.getCellRect(row, col, includeSpacing);
        }
    }

    @Override
    public int convertColumnIndexToModel(int viewColumnIndex) {
        // Identity mapping only while reordering is disabled, so view and model orders cannot
        // differ.
        if (getColumnModel() instanceof ArrayColumnModel && !getTableHeader().getReorderingAllowed())
            return viewColumnIndex;
        else
            return super.convertColumnIndexToModel(viewColumnIndex);
    }

    @Override
    public int convertColumnIndexToView(int modelColumnIndex) {
        // Always identity with an ArrayColumnModel, regardless of the header's reordering setting.
        if (getColumnModel() instanceof ArrayColumnModel)
            return modelColumnIndex;
        else
            return super.convertColumnIndexToView(modelColumnIndex);
    }

    @Override
    public void createDefaultColumnsFromModel() {

        TableColumnModel tcm = getColumnModel();
        TableModel m = getModel();

        // No TableColumn objects are created per model column; the array column model is cleared
        // and just told the count.
        if (m != null && tcm instanceof ArrayColumnModel) {

            // Remove any current columns
            ((SpreadsheetColumnModel) tcm).clear();
            ((ArrayColumnModel) tcm).setColumnCount(m.getColumnCount());
        }
        else {
            super.createDefaultColumnsFromModel();
        }
    }

    @Override
    public Dimension getPreferredSize() {

        int height = 0;

        // Height is the bottom edge of the last row, e.g. 10 rows of height 16 give
        // getCellRect(9,0,true).y 144 plus 16 = 160; it stays 0 for an empty table.
        int rowCount = getRowCount();

        if (rowCount > 0 && getColumnCount() > 0) {
            Rectangle r = getCellRect(rowCount - 1, 0, true);
            height = r.y + r.height;
        }

        // Width comes from the column model's total width; the computed height is used only in
        // this branch.
        if (getColumnModel() instanceof ArrayColumnModel) {
            return new Dimension(getColumnModel().getTotalColumnWidth(), height);
        }
        else {
            return super.getPreferredSize();
        }
    }

    @Override
    public void setPreferredSize(Dimension d) {
        // When assertions are enabled, a fixed preferred size is rejected while the size is
        // derived from the ArrayColumnModel.
        assert !(getColumnModel() instanceof ArrayColumnModel);
        super.setPreferredSize(d);
    }

    private void createBrushMenu() {
        // No-op if the menu already exists, so it is called on every refresh.
        if( fBrushMenu == null ) {
            fBrushMenu = new MJMenu( ArrayUtils.getResource( "menu.brushing" ) );

            fBrushMenu.setName( "Brushing" );

            final MJPopupMenu popup = fSelectionPopupMenu;
            popup.add( fBrushMenu );
        }
    }

    /**
     * Detaches the brush menu and clears fBrushManagerAdded, so a later createBrushMenu and
     * updateBrushMenu rebuild it from the start.
     */
    private void removeBrushMenu() {
        if( fBrushMenu != null ) {
            fBrushMenu.removeAll();

            final MJPopupMenu popup = fSelectionPopupMenu;
            popup.remove( fBrushMenu );

            this.fBrushMenu = null;
            fBrushManagerAdded = false;
        }
    }

    private void updateBrushMenu() {
        // The brush manager is created once, on the variable name current at that time; rename()
        // updates it later.
        if( fBrushManager == null ) {
            fBrushManager = new SpreadsheetTableBrushManager( getVariableName(), this );
        }

        if( ! fBrushManagerAdded ) {
            fBrushMenu.add( fBrushManager.getBrushModeAction() );
            addBrushingActions( fBrushMenu );
            fBrushManagerAdded = true;
        }
    }

    /**
     * Rebuilds the extract submenu for the current selection: the ALL action always, ROWS only
     * when more than one row is selected, COLUMNS only when more than one column is selected, e.g.
     * a 3x1 selection gets ALL and ROWS.
     */
    private void addExtractMenu( final MJPopupMenu popup, Map<INewVariableProvider.CreationParams, MJAbstractAction> actions ) {

        removeExtractMenu();
        fExtractMenu = new ExtractMenu( ArrayUtils.getResource( "Action.create-variable-from-selection.Label" ) );

        fExtractMenu.add( actions.get( INewVariableProvider.CreationParams.ALL ) );

        if( getSelectedRowCount() > 1 ) {
            fExtractMenu.add( actions.get( INewVariableProvider.CreationParams.ROWS ) );
        }

        if( getSelectedColumnCount() > 1 ) {
            fExtractMenu.add( actions.get( INewVariableProvider.CreationParams.COLUMNS ) );
        }

        popup.add( fExtractMenu );
    }

    private void removeExtractMenu() {
        // Empties the old submenu and takes it off the popup.
        if( fExtractMenu != null ) {
            fExtractMenu.removeAll();
            fSelectionPopupMenu.remove( fExtractMenu );
        }
    }

    @Override
    public void setDefaultRenderer( final Class<?> columnClass, TableCellRenderer renderer ) {
        if( renderer instanceof JComponent ) {
            ( (JComponent)renderer ).putClientProperty( "html.disable", Boolean.TRUE );
        }
        super.setDefaultRenderer( columnClass, renderer );
    }

    @Override
    /**
     * Override so that we can set our own column model.
     */
    protected TableColumnModel createDefaultColumnModel() {
        // Starts with zero columns; createDefaultColumnsFromModel sets the real count from the
        // table model.
        return new ArrayColumnModel(0); // column count needs to be set later on
        // this is because we want to update the column count when the table model
        // is created, not here
    }

    /**
     * @param varname - A String, variable value to rename to
     */
    public void rename(final String varname) {
        // Brush mode is turned off before the manager takes the new name.
        if ( fBrushManager != null ) {
            fBrushManager.clearBrushMode();
            fBrushManager.rename(varname);
        }

        // The brush menu is rebuilt so that its actions target the new variable name instead of
        // the old one.
        if ( fBrushMenu != null ) {
            fBrushMenu.removeAll();
            fBrushMenu.add( getBrushModeAction() );
            BrushingActionFactory.addBrushingActions(fBrushMenu, varname);
        }
    }

    /**
     * @param menu Popup will provide itself
     */
    public void addBrushingActions(final MJMenu menu) {
        // Adds the factory's brushing actions for the current variable name.
        BrushingActionFactory.addBrushingActions(menu, getVariableName());
    }

    /*
     * IBrushableInfoProvider
     */
    public Action getBrushModeAction() {
        // Returns the brush manager's brush-mode action; the manager is set to null by cleanup.
        return fBrushManager.getBrushModeAction();
    }

    public void setBrushMode(final boolean b, final Color brushColor) {
        // True turns brushing on with the given colour; false clears it.
        if ( b ) {
            fBrushManager.setBrushMode(brushColor);
        }
        else {
            fBrushManager.clearBrushMode();
        }
    }

    private void firePlotPickerRequested()
    {
        // Each registered opener is asked in turn to open the plot picker.
        for(final PlotPickerOpener opener : fPlotPickerOpeners)
        {
            opener.openPlotPicker();
        }
    }

    public void addPlotPickerOpener(final PlotPickerOpener opener)
    {
        fPlotPickerOpeners.add(opener);
    }

    public void removePlotPickerOpener(final PlotPickerOpener opener)
    {
        fPlotPickerOpeners.remove(opener);
    }

    public Action getPlotPickerAction()
    {
        return fPlotPickerAction;
    }

    /**
     * Syncs the popup with the current selection and state: cancels any cell edit, sets sort
     * visibility, and either strips the extract and brush menus (minimal menus) or rebuilds them,
     * then refreshes the enabled state from fEditable and registers a LoggingActionListener on the
     * popup through UserActionLogger.
     */
    public void refreshObjectSpecificPopup() {
        if( fSelectionPopupMenu == null ) {
            return;
        }

        if( getCellEditor() != null ) {
            getCellEditor().cancelCellEditing();
        }

        fSortMenu.setVisible( isSortEnabledForSelection( getColumnModel() ) );

        if( useMinimalMenus() ) {
            removeExtractMenu();
            removeBrushMenu();
        } else {
            // The extract submenu needs a provider for its creation actions; without one it is not
            // rebuilt.
            if (fProvider != null) {
                addExtractMenu( fSelectionPopupMenu, fProvider.getCreationActions() );
            }
            createBrushMenu();
            updateBrushMenu();
        }

        fSortMenu.setEnabled( fEditable );
        fTransposeMenuItem.setEnabled( fEditable );

        UserActionLogger.addLoggingActionListener(fSelectionPopupMenu, new LoggingActionListener());
    }

    /**
     * Single listener for row and column selection changes; the order of its steps matters because
     * the refresh recreates the extract menu that is enabled at the end.
     */
    private class SelListener implements ListSelectionListener
    {
        public void valueChanged( final ListSelectionEvent e )
        {
            //clear local cache
            fSelectedRowsCache = null;

            //Ignore adjusting events.
            if( ! e.getValueIsAdjusting() ) {
                // Graphable names are computed before the refresh, using the freshly cleared row
                // cache.
                final String[] graphables = getGraphableNames();
                refreshObjectSpecificPopup();

                //Now fire the plot catalog events
                if( fGraphicListener != null ){
                    for(final Iterator<ListSelectionListener> iter = fGraphicListener.iterator(); iter.hasNext(); ) {
                        iter.next().valueChanged(e);
                    }
                }//end if we have a graphic listener

                //A variable indentifyer listener
                if( fSimpleVariableListener != null ){
                    for(final Iterator<ListSelectionListener> iter = fSimpleVariableListener.iterator(); iter.hasNext(); ) {
                        iter.next().valueChanged(e);
                    }
                }//end if we have a variable identifier listener

                //set the state of the create from selection menu
                if( fExtractMenu != null ) {
                    // The new extract submenu is enabled only when the selection yields a name, so
                    // it is disabled for an empty selection or minimal menus.
                    fExtractMenu.setEnabled( graphables != null && graphables.length > 0 );
                }

                // On macOS the table is repainted after each finished selection change.
                if ( PlatformInfo.isMacintosh() ) {
                    repaint();
                }
            }
        }
    }

    /**
     * Returns an empty array for minimal menus or no selection, otherwise a one-element array with
     * the selection expression, e.g. {"x(1:2,3)"}.
     */
    public String[] getGraphableNames() {
        String[] graphables = ArrayTable.EMPTY_STRINGS;
        if (useMinimalMenus()) return graphables;
        final String graphable = getSelectionNameString();
        if( graphable != null ) {
            graphables = new String[1];
            graphables[0] = graphable;
        }
        return graphables;
    }

    public void graphingActionsChanged() {
        // Sends each graphic listener a synthetic, non-adjusting event that spans row 0 to the
        // last row, so they re-query the graphable state.
        for (ListSelectionListener listener : fGraphicListener) {
            listener.valueChanged(new ListSelectionEvent(this,0,getRowCount() - 1,false));
        }
    }

    /**
     * One size string when a selection exists, otherwise empty; unlike getGraphableNames it does
     * not check useMinimalMenus.
     */
    public String[] getGraphableSizes() {
        String[] sizes = ArrayTable.EMPTY_STRINGS;
        if( getSelectionNameString() != null ) {
            sizes = new String[1];
            sizes[0] = getSelectionSizeString();
        }
        return sizes;
    }

    /**
     * One class name derived from the array's data type when a selection exists, otherwise empty.
     */
    public String[] getGraphableClasses() {
        String[] classes = ArrayTable.EMPTY_STRINGS;
        if( getSelectionNameString() != null ) {
            classes = new String[1];
            classes[0] = typeToString();
        }
        return classes;
    }

    public Action getMorePlotsAction() {
        return fCatalogAction;
    }

    public void addGraphableSelectionListener( final ListSelectionListener lsl ) {
        fGraphicListener.add( lsl );
    }

    public void removeGraphableSelectionListener( ListSelectionListener lsl ) {
        fGraphicListener.remove( lsl );
    }

    /**
     * The selection expression is both name and expression, in the variable's workspace; it is
     * null when nothing valid is selected.
     */
    public VariableIdentifier getVariableIdentifier() {
        final String selection = getSelectionNameString();
        return new VariableIdentifier( selection,
                                       selection,
                                       getVariable().getWorkspaceID() );
    }

    public void addVariableIdentifierListener( final ListSelectionListener lsl ) {
        fSimpleVariableListener.add( lsl );
    }

    public void removeVariableIdentifierListener( final ListSelectionListener lsl ) {
        fSimpleVariableListener.remove( lsl );
    }

    /**
     * Clips the selected rows (flag 0) and columns (flag 1) to the valid region and groups them
     * into intervals. Bounds are taken as last data row or column plus one when the model supplies
     * them, else -1, and the helper turns them into index text. Empty index text means the whole
     * variable; otherwise the result is name(index text). Null means no rows or no columns remain.
     */
    private String getSelectionNameString() {
        String selectionString = null;

        final int[] currentRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        final int[] currentColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if ((currentRows.length > 0) && (currentColumns.length > 0)) {
            final List rows = DatasetTable.getSelectionIntervals(currentRows);
            final List cols = DatasetTable.getSelectionIntervals(currentColumns);

            TableModel model = getModel();
            int modelRows = -1;
            int modelCols = -1;

            //Query for value with in-bounds find, else assume selection is completely in bounds
            if (model instanceof IDataBoundsSupplier) {
                modelRows = ((IDataBoundsSupplier) model).getLastDataRow() + 1;
                modelCols = ((IDataBoundsSupplier) model).getLastDataColumn() + 1;
            }
            String indexString = ArrayUtils.getSelectionString(rows, modelRows, cols, modelCols);

            //handle "selecting" the 0X0
            if (indexString.isEmpty()) {
                selectionString = getVariableName();
            }
            else {
                selectionString = getVariableName() + '(' + indexString + ')';
            }
        }

        return selectionString;
    }

    /**
     * Size spans from first to last selected index, gaps included, e.g. rows 2, 3, 5 and column 4
     * give "4x1"; the result is "0x0" if either set is empty.
     */
    private String getSelectionSizeString()
    {
        String selectionString = "0x0";

        final int[] currentRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        final int[] currentColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1 );

        if( (currentRows.length > 0) && (currentColumns.length > 0) ){
            selectionString = (currentRows[currentRows.length-1] - currentRows[0] + 1) +
                              "x" +
                              (currentColumns[currentColumns.length-1] - currentColumns[0] + 1);
        }

        return selectionString;
    }

    /**
     * Releases the brush manager, empties the menus, unregisters the selection listener from both
     * models and the graphing and brushing factories, drops listener lists and openers, and
     * finishes with the superclass cleanup.
     */
    public void cleanup() {
        if ( fBrushManager != null ) {
            fBrushManager.cleanup();
        }

        fBrushManager = null;

        if ( fExtractMenu != null )
        {
            fExtractMenu.removeAll();
        }

        fSortMenu.removeAll();
        fSelectionPopupMenu.removeAll();

        //Remove all listeners
        ((AbstractSpreadsheetTable)this).getSelectionModel().removeListSelectionListener( fLSL );
        ((AbstractSpreadsheetTable)this).getColumnModel().getSelectionModel().removeListSelectionListener( fLSL );
        fLSL = null;

        GraphingActionFactory.removeGraphingActionListener(this);

        BrushingActionFactory.removeBrushingActions(getVariableName());
        fGraphicListener = null;
        fSimpleVariableListener = null;
        fCatalogAction = null;
        fPlotPickerOpeners.clear();

        fSelectedRowsCache = null;

        super.cleanup();
    }

    /**
     * Numeric is decided per array, not per cell: data type codes 6 to 15, which typeToString maps
     * to double, single and the signed and unsigned integer types, make every cell numeric; all
     * other codes, including the one for logical, do not.
     */
    protected boolean isCellNumeric(int row, int column) {
        //Simplest thing.  If data type is numeric, then ALL are numeric, otherwise they are all are not.
        //Turn off editing of text for a logical.
        boolean numeric = false;
        switch(fMATModel.getMatlabDataType()) {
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
                numeric = true;
                break;
            default:
                break;
        }
        return numeric;
    }

    String typeToString() {
        return typeToString(fMATModel.getMatlabDataType());
    }

    /**
     * Maps the model's data type code to a class name; code 0 and any unmatched code both give
     * "unknown".
     */
    private static String typeToString(final int dataType) {
        final String typeString;
        switch(dataType)
        {
            case 4:
                typeString = "char";
                break;
            case 1:
                typeString = "cell";
                break;
            case 2:
                typeString = "struct";
                break;
            case 17:
                typeString = "opaque";
                break;
            case 6:
                typeString="double";
                break;
            case 16:
                typeString = "function_handle";
                break;
            case 3:
                typeString="logical";
                break;
            case 7:
                typeString="single";
                break;
            case 8:
                typeString="int8";
                break;
            case 9:
                typeString="uint8";
                break;
            case 10:
                typeString="int16";
                break;
            case 11:
                typeString="uint16";
                break;
            case 12:
                typeString="int32";
                break;
            case 13:
                typeString="uint32";
                break;
            case 14:
                typeString="int64";
                break;
            case 15:
                typeString="uint64";
                break;
            case 0:
                typeString="unknown";
                break;
            default:
                typeString="unknown";
                break;
        } //end switch

        return typeString;
    }

    /**
     * Opens the shared plot catalog with the current selection expression as its single plotted
     * variable, or none when nothing is selected.
     */
    private class MorePlotsAction extends ArrayUtils.BaseAction
    {
        MorePlotsAction()
        {
            super( "show-plot-catalog", "show-plot-catalog" );
            // Makes the action reachable through the key binding manager.
            registerWithMapsUsingKeyBindingManager( this );
        }

        public void actionPerformed(final ActionEvent event)
        {

            if(fMorePlotsDlg == null) {
                // Fetched lazily and then reused for later invocations.
                fMorePlotsDlg = PlotCatalog.getInstance();
            }

            String[] graphables = EMPTY_STRINGS;
            final String graphable = getSelectionNameString();
            if( graphable != null ) {
                graphables = new String[1];
                graphables[0] = graphable;
            }


            fMorePlotsDlg.setPlottedVars(graphables);
            fMorePlotsDlg.show();
        }
    }

    protected void doRegionCopy(ActionEvent e) {
        // Observers are told the copy has started before the clipboard is filled from the
        // selection's variable identifier.
        fObservable.notifyRegisteredObservers("Copy: Started");
        populateClipboardFromIdentifier(getVariableIdentifier());
    }

    /**
     * The index is looked up directly in the column model, so it is a view index.
     */
    public void setColumnWidth(final int columnIndex, final int columnWidth) {
        final TableColumnModel columnModel = getColumnModel();
        final TableColumn theColumn = columnModel.getColumn(columnIndex);
        theColumn.setWidth(columnWidth);
    }


    ///----- Nested classes

    static class ArrayTableHeader extends AbstractSpreadsheetTable.SpreadsheetTableHeader {
        ArrayTableHeader( TableColumnModel columnModel ) {
            super( columnModel );
            setReorderingAllowed( false );
        }

        /**
         * @see javax.swing.table.JTableHeader#getHeaderRect
         */
        @Override
        public Rectangle getHeaderRect( int column ) {

            // Only in-range columns use the position lookup; others fall back to JTableHeader.
            if ( getColumnModel() instanceof ArrayColumnModel && column >= 0 && column < getColumnModel().getColumnCount() ) {

                int pos[] = ( (SpreadsheetColumnModel)getColumnModel() ).getColumnPosition( column );

                // Need the end position to be one before it, since end position is same as the beginning position of the new column.
                return new Rectangle( pos[0], 0, ( pos[1] - pos[0] ), getHeaderHeight() );
            }
            else {
                return super.getHeaderRect( column );
            }
        }

        @Override
        public Dimension getPreferredSize() {

            TableColumnModel columnModel = getColumnModel();

            if ( columnModel instanceof ArrayColumnModel ) {
                // Width matches the table's total column width; height is the larger of the font
                // height and HEADER_HEIGHT.
                return new Dimension( columnModel.getTotalColumnWidth(), getHeaderHeight() );
            }
            else {
                return super.getPreferredSize();
            }
        }

        private int getHeaderHeight() {
            int h = getFontMetrics(getFont()).getHeight();
            // The font's line height is used only when it is larger than HEADER_HEIGHT, so larger
            // fonts make the header taller.
            return ( h > HEADER_HEIGHT ) ? h : HEADER_HEIGHT;
        }

        @Override
        public void setPreferredSize(Dimension d) {
            // When assertions are enabled, a fixed preferred size is rejected while the size is
            // derived from the ArrayColumnModel.
            assert !(getColumnModel() instanceof ArrayColumnModel);
            super.setPreferredSize(d);
        }
    }
}
