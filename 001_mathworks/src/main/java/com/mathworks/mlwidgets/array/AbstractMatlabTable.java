/*
 * A Swing spreadsheet table shows the data of one workspace variable through an
 * AbstractMatlabTableModel and offers save, print, print-selection and page-setup actions. It also
 * trims trailing empty rows and columns, sizes a column to its contents on a header double-click,
 * and logs user edits and menu actions. The constructor builds all four actions around one shared
 * TableActionProvider and installs the header listener and a selection-logging listener. A
 * double-click flows from handleAutoResize(Point) to handleAutoResize(int), getColumnAutoSize,
 * getMaxCellSizeInVisibleRange and getMaxCellSizeHelper. The selection listener is stored so that
 * cleanup can unregister that same instance.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.ddux.ddux;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.print.MultiHeaderSpreadsheetPrinter;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Provides support for a table that can be updated.
 */
public abstract class AbstractMatlabTable extends SpreadsheetTable
    implements ISaveOpProvider, IPrintingOpProvider, EditableValue, UpdatableData
{

    private final MJAbstractAction fSaveAction;
    private final MJAbstractAction fPrintAction, fPrintSelectionAction, fPageSetupAction;
    /**
     * The same model instance passed to the superclass, kept with its concrete type so
     * model-specific calls need no cast.
     */
    protected final AbstractMatlabTableModel fAMTM;
    private boolean fUseMinimalMenus = false;
    private MouseAdapter fHeaderMouseListener;
    /**
     * Added to the widest measured cell, so auto-sized text is not flush with the column border.
     */
    protected final int CELL_PADDING_SPACE = 20;
    private final int RESIZE_REGION = 4;
    /**
     * Kept so cleanup can remove exactly the listener that was added in the constructor.
     */
    private ListSelectionListener fSelectionListener;
    
    protected AbstractMatlabTable(final AbstractMatlabTableModel amtm)
    {
        super(amtm);
        fAMTM = amtm;
        setScheme(0);
        
        // One provider backs all four actions, so printing, saving and page setup all call back
        // into this table.
        final TableActionProvider actionProvider = new TableActionProvider();
        fSaveAction = ArrayUtils.getSaveAction(amtm.getVariableName(), actionProvider);
        fPrintAction = new ArrayUtils.PrintAction(actionProvider);
        fPrintSelectionAction = new ArrayUtils.PrintSelectionAction(actionProvider);
        fPageSetupAction = new ArrayUtils.PageSetupAction(actionProvider);

        setHeaderMouseListener();
        // Registered last, after the actions and the header listener are in place; cleanup removes
        // it.
        fSelectionListener = UserActionLogger.addTableSelectionListener(this);
    }

    private void setHeaderMouseListener()
    {
        fHeaderMouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e) 
            {
                // Single clicks are ignored here; only a double-click requests an auto-resize.
                if (e.getClickCount() == 2)
                {
                    handleAutoResize(e.getPoint());
                }
            }
        };
        
        getTableHeader().addMouseListener(fHeaderMouseListener);
    }
    
    WorkspaceVariable getVariable()
    {
        return fAMTM.getVariable();
    }
    
    public void setUseMinimalMenus(final boolean useMinimal)
    {
        fUseMinimalMenus = useMinimal;
    }
    
    protected boolean useMinimalMenus()
    {
        return fUseMinimalMenus;
    }
    
    public String getVariableName()
    {
        return fAMTM.getVariableName();
    }
     
    //
    // Bubble up actions (aka ready made controls) that this table can expose.
    //
    public final Action getSaveAction()
    {
        return fSaveAction;
    }
    
    public final Action getPageSetupAction()
    {
        return fPageSetupAction;
    }

    public final Action getPrintAction()
    {
        return fPrintAction;
    }
    
    public final Action getPrintSelectionAction()
    {
        return fPrintSelectionAction;
    }

    @Override
    public void updateData()
    {
        fAMTM.updateData();
    }
    
    /**
     * Adds to the current selection rather than replacing it, so callers wanting an exact restore
     * should clear the selection first.
     */
    protected void restoreSelection(final int[] selectedRows,
                                    final int[] selectedColumns)
    {
        List<int[]> contiguousLists;

        // Each element returned is used as a [first, last] index pair for one contiguous run of
        // the given indices.
        contiguousLists = getSelectionIntervals(selectedRows);
        for(int[] list:contiguousLists)
        {
            addRowSelectionInterval(list[0], list[1]);
        }
        
        contiguousLists = getSelectionIntervals(selectedColumns);
        for(int[] list:contiguousLists)
        {
            addColumnSelectionInterval(list[0], list[1]);
        }
    }
    
    /*
     * Removes empty rows that are <B>currently visible</B> and <B>beyond</B> the specified
     * row index.
     */
    public void removeEmptyRows(final int lastContentRow)
    {
        // Takes the row under the bottom-left corner of the visible area; if that point lies below
        // every row, rowAtPoint gives -1 and lastContentRow wins the comparison below.
        final int lastVisibleRow = rowAtPoint(new Point(getVisibleRect().x,
                                                        getVisibleRect().y + getVisibleRect().height));
        // Rows up to the larger of the two indices are kept. For example, with the last visible
        // row 40 and the last content row 10, rows from 41 onward are removed.
        final int startDeletionIndex = ((lastVisibleRow > lastContentRow) ? lastVisibleRow : lastContentRow);
        // Selection indices are trimmed before the model shrinks, so the selection never refers to
        // rows that no longer exist.
        getSelectionModel().removeIndexInterval(startDeletionIndex+1, getRowCount()-1);
        fAMTM.removeEmptyRows(startDeletionIndex);
    }

    public void removeEmptyColumns(final int lastContentColumn)
    {
        // Same scheme as removeEmptyRows, but it samples the top-right corner to find the last
        // visible column.
        final int lastVisibleColumn = columnAtPoint(new Point(getVisibleRect().x + getVisibleRect().width,
                                                      getVisibleRect().y));
        final int startDeletionIndex = ((lastVisibleColumn > lastContentColumn) ? lastVisibleColumn : lastContentColumn);
        getColumnModel().getSelectionModel().removeIndexInterval(startDeletionIndex+1, getColumnCount()-1);
        fAMTM.removeEmptyColumns(startDeletionIndex);
    }

    @Override
    protected void setupSelectionAsPerSpreadsheet()
    {
        super.setupSelectionAsPerSpreadsheet();
        // Rows and columns both allow several separate intervals, which restoreSelection relies on
        // when it adds more than one range.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    protected void populateClipboardFromIdentifier(final VariableIdentifier specification)
    {
        // Does nothing when the identifier names neither a variable nor an expression.
        if (specification.getVariable() != null || specification.getExpression() != null) {
            final Cursor origCursor = getCursor();
            // The wait cursor is set before the copy starts, and CopyChangeListener is given the
            // original cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            RefreshableVariableLiteral.populateClipboardFromIdentifier(specification,
                    new CopyChangeListener(this, origCursor), fObservable);
        }
    }

    //
    // Does all the basic work of setting up the print header. Returns a String
    // that then needs to be setup to match the columns in the table
    //
    private static String getMainHeaderText(String variableName)
    {
        // The tab separates the title from the page label, and the trailing space leaves room for
        // the page number that follows.
        return ArrayUtils.getResource("printing.pageTitle", variableName) // add the page title
               + '\t' + ArrayUtils.getResource("printing.header.pg") + ' '; // add a 'pg' and a separator
    }

    //
    // Functionality that the associated container is expected to absorb.
    //
    private class TableActionProvider implements ArrayUtils.PrintActionProvider,
                                                 ArrayUtils.SaveActionProvider
    {
        /**
         * The header text is rebuilt on every call, so it always uses the variable name current at
         * print time.
         */
        public void printSelection()
        {
            String varName = getVariableName();
            MultiHeaderSpreadsheetPrinter.printSelection(AbstractMatlabTable.this,
                               varName, getMainHeaderText(varName));
        }

        public void print()
        {
            String varName = getVariableName();
            // The table is passed a second time as its own IPrintingOpProvider.
            MultiHeaderSpreadsheetPrinter.print(AbstractMatlabTable.this,
                               varName, getMainHeaderText(varName), AbstractMatlabTable.this);
        }

        public void pageSetup()
        {
            PrintUtils.showPageSetupDialog(ArrayUtils.getResource("printing.pageTitle"));
        }

        public void registerWithInputAndActionMaps(MJAbstractAction action)
        {
            registerWithMapsUsingKeyBindingManager(action);
        }

        public Component getComponentForDialog()
        {
            return AbstractMatlabTable.this;
        }
    }
    
    public boolean isSortEnabledForSelection()
    {
        return isSortEnabledForSelection(getColumnModel());
    }
    
    /**
     * Returns true only when at least one valid column is selected, the model is an
     * IDataBoundsSupplier, either every table row or exactly as many valid rows as data rows are
     * selected, and the data has more than one row. For example, getLastDataRow() of 4 gives 5
     * data rows, and selecting those 5 enables sorting.
     */
    protected boolean isSortEnabledForSelection(final TableColumnModel columnModel)
    {
        boolean sortEnabled = false;
        if(columnModel.getSelectedColumnCount() > 0)
        {
            final int[] selectedColumns = restrictRowColumnSpecToValidRegion(columnModel.getSelectedColumns(), 1);
            if(null != selectedColumns && selectedColumns.length > 0)
            {
                // Only for the content area using the current model
                TableModel model = getModel();
                if(model instanceof IDataBoundsSupplier)
                {
                    final IDataBoundsSupplier dbs = (IDataBoundsSupplier) model;
                    final int[] selectedRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
                    // The last data row is zero-based, so one is added to get a count; a single
                    // data row (index 0) never enables sorting.
                    int numberOfRows = dbs.getLastDataRow() + 1;   
                    if( (getSelectedRows().length == getRowCount() || (numberOfRows == selectedRows.length)  ) && (numberOfRows > 1) )
                    {
                        sortEnabled = true;
                    }
                }
            }
        }
        return sortEnabled;
    }
    
    public void handleAutoResize(final Point location)
    {
        // Only when the header shows the column resize cursor
        if(getTableHeader().getCursor().getType() == Cursor.E_RESIZE_CURSOR)
        {
            final Rectangle visibleRect = getTableHeader().getVisibleRect();
            // Stepping 8 pixels left picks the column to the left of the border. For example, a
            // click at x=201 on the border at 200 between columns 1 and 2 samples x=193, which is
            // in column 1.
            final int column = getTableHeader().columnAtPoint(new Point(location.x - 8, location.y));
            handleAutoResize(column);
        }
    }

    public void handleAutoResize(final int column)
    {
        final int optimalWidth = getColumnAutoSize(column);
        setColumnWidth(column, optimalWidth);  
    }

    protected int getColumnAutoSize(final int column)
    {
        int width;

        // The padding is added after the half-view cap, so a 600-pixel view gives at most 300 + 20
        // = 320 pixels.
        width = getMaxCellSizeInVisibleRange(column) + CELL_PADDING_SPACE;

        return width;
     }
    
    public void setColumnWidth(final int column, final int width)
    {
        // Only the preferred width is set; the width actually shown still depends on the table's
        // auto-resize mode.
        getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    public int getMaxCellSizeInVisibleRange(final int column)
    {
        Rectangle visibleRect;
        Container parent = getParent();
        // Inside a scroll pane the viewport's view rectangle is used, so only rows the user can
        // currently see are measured.
        if(parent != null && parent instanceof JViewport)
        {
            visibleRect = ((JViewport) parent).getViewRect();
        }
        else //null
        {
            visibleRect = getVisibleRect();
        }
        
        final int halfOfAvailableWidth = visibleRect.width/2;
        final int startRow = rowAtPoint(visibleRect.getLocation());
        
        //Shift the visible rect to the visible rows bottom to get the range of rows.
        visibleRect.translate(0, visibleRect.height);
        final Point sweepDownPoint = visibleRect.getLocation();
        final int endRow = 1 + rowAtPoint(sweepDownPoint);
        final TableColumn tableColumn = getColumnModel().getColumn(column);
        // The header title width is the starting minimum, so the column is not made narrower than
        // its title unless the half-width cap applies. For example, a header of 80 px with cells
        // of 50 and 120 px yields 120.
        int currentPreferredColumnSize = getHeaderTitleWidth(tableColumn);
        
        return getMaxCellSizeHelper(column, startRow, endRow, currentPreferredColumnSize, halfOfAvailableWidth);
    }

    private int getMaxCellSizeHelper(final int columnIndex, 
                                     final int startRow, final int endRow,
                                     final int currentColumnSize,
                                     final int maxWidth)
    {
        int preferredWidth = currentColumnSize;

        TableModel model = getModel();
        TableCellRenderer cellRenderer;
        int rendererWidth;
        Object rendererData;
        // The loop is inclusive of endRow.
        for(int rowIndex = startRow; rowIndex <= endRow; rowIndex++)
        {
            rendererData = model.getValueAt(rowIndex, columnIndex);
            // A null value is taken as the end of this column's data, so the rows below it are not
            // measured.
            if(rendererData == null) // finished with last element for this column
                break;
            
            cellRenderer = getCellRenderer(rowIndex, columnIndex);
            Component rendererComponent = 
            cellRenderer.getTableCellRendererComponent(this, rendererData, false, false, rowIndex, columnIndex);

            // Keeps a running maximum of the renderer's preferred widths, each rendered as
            // unselected and unfocused.
            rendererWidth = (int) Math.max(preferredWidth, rendererComponent.getPreferredSize().getWidth());
            preferredWidth = rendererWidth;
        }
        //Do not allow beyond the 1/2 visible range
        if(preferredWidth > maxWidth)
            preferredWidth = maxWidth;
        return preferredWidth;
    }

    private int getHeaderTitleWidth(final TableColumn column)
    {
        TableCellRenderer renderer = column.getHeaderRenderer();

        if (renderer == null)
        {
            // Falls back to the header's default renderer when the column has no renderer of its
            // own.
            renderer = getTableHeader().getTable().getTableHeader().getDefaultRenderer();
        }

        Component comp = renderer.getTableCellRendererComponent
             (getTableHeader().getTable(), column.getHeaderValue(), false, false,0, 0);

        return comp.getPreferredSize().width;
    }

    @Override
    public void setFormat(FormatIdentifier formatIdentifier)
    {
        // The table and its model are both given the format, so display and model stay in step.
        super.setFormat(formatIdentifier);
        fAMTM.setFormat(formatIdentifier);
    }

    @Override
    protected void reexamineInsertDeleteEnablement() 
    {
        super.reexamineInsertDeleteEnablement();
        // After the superclass re-evaluates the popup menu, the logging listener is attached to
        // fSelectionPopupMenu.
        UserActionLogger.addLoggingActionListener(fSelectionPopupMenu, new LoggingActionListener());
    }
    
    // Action Listener responsible for logging Variable Editor actions
    protected class LoggingActionListener implements ActionListener
    {
    
        public void actionPerformed(ActionEvent e)
        {
            HashMap<String,String> eventMap = getActionEventDataToLog(e);
            // The event source must be a Component; its name identifies the menu item in the log.
            String menuItemName = ((Component) e.getSource()).getName();
            
            UserActionLogger.logVEMenuActionEventData(menuItemName, eventMap, getName());
        }
    }
    
    /**
     * Ignores the event and records only a hash of the variable name; subclasses may add more.
     * setValueAt passes null, so overrides must accept a null event.
     */
    protected HashMap<String,String> getActionEventDataToLog(ActionEvent e)
    {
        HashMap<String,String> eventMap = new HashMap<String,String>();
        UserActionLogger.addVariableNameHash(eventMap, getVariableName());
        
        return eventMap;
    }
    
    @Override
    public void setValueAt(final Object aValue, final int row, final int column)
    {
        // The value is stored first, and a CELL_EDIT event is then logged for every call.
        super.setValueAt(aValue, row, column);
        HashMap<String, String> eventData = getActionEventDataToLog(null);
        UserActionLogger.logVEActionEventData(getName(), ddux.EventType.CELL_EDIT, eventData);
    }
    
    @Override
    public void cleanup() {
        super.cleanup();
        // Removes the listener stored in the constructor, so a cleaned-up table stops logging
        // selections.
        UserActionLogger.removeTableSelectionListener(this, fSelectionListener);
    }
}
