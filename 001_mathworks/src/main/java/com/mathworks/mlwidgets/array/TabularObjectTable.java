/*
 * Shows a tabular variable as a spreadsheet whose column headers also act as handles to drag,
 * resize, rename and inspect groups of columns, where one variable may span several adjacent
 * columns. A mouse adapter on the header runs each press-drag-release cycle through shared fields:
 * mousePressed picks a move or a resize, mouseDragged moves the drag window and the drop marker,
 * and mouseReleased commits the change and resets every flag. On macOS a toolkit-wide listener can
 * also finish a move through processColumnMove. Widths are kept per variable name in
 * fColumnWidths, so restoreWidths can reapply them after data refreshes and selection restores.
 * Key bindings move or extend the column selection, ENTER moves the selection in a set direction,
 * and subclasses supply adjustVisibleColumnWidths and showMetadataPopup.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.ddux.ddux;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.CellLocation;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.IHeaderRendererProvider;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellBorder;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Adds header-driven column-group moves, resizes, renames and keyboard navigation to
 * AbstractTabularObjectTable, and provides the header renderers through IHeaderRendererProvider.
 */
public abstract class TabularObjectTable extends AbstractTabularObjectTable
                                         implements IHeaderRendererProvider
{
    /**
     * Column model that groups view columns by variable; getSelectedColumns and setFont check it
     * for null and fall back while it is unset.
     */
    protected TabularObjectColumnModel      fTabularObjectColumnModel;
    /**
     * Header mouse handler created in setupTableHeader and dropped in cleanup.
     */
    private TabularObjectMouseAdapter       fTabularObjectMouseAdapter = null;
    /**
     * True from a successful startColumnMove until mouseReleased; while set, updateData and the
     * mouse handlers leave the drag cursor and drag window alone.
     */
    private boolean		                    fMovingColumns = false;
    /**
     * Key of the last copied value; cleanup passes it to arrayviewfunc to clear that value unless
     * the clipboard still holds this variable's copy.
     */
    protected String                        fLastCopyKey;
    /**
     * View index of the first column of the group being dragged, or -1 when no move is in
     * progress.
     */
    private int			                    fMoveColumn = -1;
    /**
     * Floating window that follows the pointer during a column move; created by startColumnMove
     * and removed through cleanupMoveWindow.
     */
    private ColumnDragWindow	            fMoveWindow = null;
    /**
     * Renderer returned for every cell; it is built in setFormat, so it stays null until a format
     * has been set.
     */
    protected BorderedCellRenderer          fBorderRenderer = null;
    /**
     * Preferred widths keyed by variable name rather than by index, so a width follows its
     * variable through moves, renames and data refreshes.
     */
    protected final Map<String, Integer>   fColumnWidths = new HashMap<>();
    /**
     * Proxy that carries header renames through to the underlying variable.
     */
    protected VarEditorDataProxy            fDataProxy;
    
    /**
     * True between a press on a header edge and the next release; mouseDragged then resizes
     * fResizeColumn.
     */
    private boolean                         fResizingColumns = false;
    /**
     * Column whose right edge is being dragged; -1 means no column is resized, even while
     * fResizingColumns is set.
     */
    private int			                    fResizeColumn = -1;
    //Mac-only listener that finishes a column move while columns are being dragged
    private AWTEventListener                fAWTListener = null;

    /**
     * Builds on the given model, adds an Escape handler that abandons a column drag, and binds the
     * column-group navigation keys.
     */
    public TabularObjectTable(TabularObjectTableModel tableModel)
    {
        super(tableModel);
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // Escape only matters during a move; the drag window is discarded and the move
                // state is then reset on the next mouse release.
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)  {
                    if (fMovingColumns)
                        cleanupMoveWindow();
                }
            }
        });
        // Registers the arrow-key actions by method name, so those methods must stay protected
        // members of this class under the same names.
        setSelectionKeys();
    }
    
    /**
     * Returns the indices of all selected columns in the order they
     * were selected
     * @return an array of integers containing the indices of all selected     
     * columns
     */
    @Override
    public int[] getSelectedColumns() {
        // Goes to the column model's ordered selection, so callers that read the first or last
        // entry get the selection order rather than the lowest or highest index.
        if (fTabularObjectColumnModel != null)
            return fTabularObjectColumnModel.getOrderedSelection();
        else
            return super.getSelectedColumns();
    }
    
    /**
     * The cell renderer reads the table's format when it is built, so it has to be rebuilt after
     * every format change or cells would keep the old format.
     */
    @Override
    public void setFormat(FormatIdentifier formatIdentifier){
      super.setFormat(formatIdentifier);
      fBorderRenderer = new BorderedCellRenderer(this);
    }

    /**
     * Row and column are ignored, so the same renderer and its modify hook apply to every cell.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return fBorderRenderer;
    }

    /**
     * Renders a cell the standard spreadsheet way and then hands the component to
     * modifyTableCellRendererComponent for the border and alignment changes.
     */
    public class BorderedCellRenderer extends SpreadsheetCellRenderer {
        public BorderedCellRenderer(SpreadsheetTable spreadsheetTable){
            super(spreadsheetTable.getFormat());
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            // The superclass applies the format first; the cast below assumes the component it
            // returns is a JComponent.
            Component cellComp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row ,column);

            //delegate to VE handling to do the actual modification
            modifyTableCellRendererComponent(value, isSelected, hasFocus, row, column, (JComponent) cellComp);
            return cellComp;
       }

    }
    /**
     * Marks the drop position during a column drag by drawing a black left edge on cells of the
     * hover column, and right-aligns datetime, duration and calendarDuration columns.
     */
    protected void modifyTableCellRendererComponent(Object value, boolean isSelected, boolean hasFocus, int row,
                                                            int column, JComponent cellComp) {
        Border originalBorder = cellComp.getBorder();

        // The hover column is set by mouseDragged and reset to -1 after a move, so outside a drag
        // no column matches; the cast needs the header's default renderer to be a
        // TabularObjectHeaderRenderer.
        int hoverColumnIndex = ((TabularObjectHeaderRenderer)getTableHeader().getDefaultRenderer()).getHoverColumn();
        if(hoverColumnIndex == column) {
            // A spreadsheet border is replaced with another of the same type so the spreadsheet's
            // border handling stays in place; any other border becomes a 2-pixel black matte line
            // on the left side only.
            if(originalBorder instanceof SpreadsheetCellBorder) {
                cellComp.setBorder(new SpreadsheetCellBorder(null, Color.BLACK, null, null, null));
            }
            else {
                cellComp.setBorder(BorderFactory.createMatteBorder(0, 2, 0, 0, Color.BLACK));
            }
        }

        // The class comes from the column model per view column; a null class or a renderer that
        // is not a JLabel leaves the alignment unchanged.
        String varClass = getTabularObjectColumnModel().getVariableMatlabClass(column);
        if (varClass != null && cellComp instanceof JLabel) {
            if (varClass.equals("datetime") || varClass.equals("duration") || varClass.equals("calendarDuration")) {
                ((JLabel)cellComp).setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
    }

    //restore the column widths
    void restoreWidths() {
        if (getColumnModel() instanceof TabularObjectColumnModel) {
            TabularObjectColumnModel colModel = (TabularObjectColumnModel)getColumnModel();
            colModel.restoreWidths(fColumnWidths);
        }
        else {
            // For example, if fColumnWidths maps "Age" to 120, any column whose header content is
            // named "Age" gets a preferred width of 120; columns with no saved width keep theirs.
            int numColumns = getColumnModel().getColumnCount();
            for (int i = 0; i < numColumns; i++) {
                Object obj = getColumnModel().getColumn(i).getHeaderValue();
                if (obj instanceof TabularObjectHeaderRenderer.NamedHeaderContent) {
                    String name = ((TabularObjectHeaderRenderer.NamedHeaderContent)obj).getName();
                    if (fColumnWidths.containsKey(name)) {
                        int width = fColumnWidths.get(name);
                        getColumnModel().getColumn(i).setPreferredWidth(width);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds row and column selection from saved indices and clips column intervals to the
     * columns that still exist, then refreshes the selection-dependent state and the widths.
     */
    @Override
    protected void restoreSelection(int[] selRows, int[] selCols) {
        // The raw List cast only adapts the element type of getSelectionIntervals; each entry is a
        // start and end pair.
        for (int[] rowInt:(List<int[]>)(List)getSelectionIntervals(selRows)){
            addRowSelectionInterval(rowInt[0], rowInt[1]);
        }
        List<int []> intervals = getSelectionIntervals(selCols);
        // Uses the smaller of the model's and the table's column counts; for example, with 5
        // visible columns, a saved interval 3..7 becomes 3..4 and an interval starting at 5 is
        // dropped.
        int numVisibleColumns = getModel().getColumnCount() < getColumnCount() ?
                                getModel().getColumnCount() : getColumnCount();
        TabularObjectColumnModel tocm = ((TabularObjectColumnModel)(getColumnModel()));
        try{
            // The update flag is raised around the bulk re-selection and lowered in finally, so it
            // is lowered even if adding an interval throws; such exceptions are swallowed.
            tocm.setUpdateInProgress(true);
            for (int[] colInt:intervals){
                if (colInt[0] < numVisibleColumns){
                    addColumnSelectionInterval(colInt[0], colInt[1] < numVisibleColumns ?
                                                          colInt[1] : numVisibleColumns-1);
                }
            }
        }
        catch(Exception ex){
            // Do nothing
        }
        finally{
            tocm.setUpdateInProgress(false);
        }
        // Runs after the flag is lowered, so listeners see the restored selection once rather than
        // interval by interval.
        updateForSelectionChange(getSelectionVariableStrings());
        restoreWidths();
    }

    /**
     * Refreshes the data, then rebuilds the column grouping for the current variable name.
     */
    @Override
    public void updateData()
    {
        super.updateData();
        fTabularObjectColumnModel.updateData(getVariableName());

        // Outside a move this resets the header cursor and drops any leftover drag window; during
        // a move both are left alone so the drag can continue across the refresh.
        if (!fMovingColumns) {
            getTableHeader().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            cleanupMoveWindow();
        }
    }

    /**
     * Returns the table's column model.
     * @return the table's TabularObjectColumnModel object.
     */
    public TabularObjectColumnModel getTabularObjectColumnModel()
    {
        // Casts without a check, so it throws if the table's column model is of any other type.
        return (TabularObjectColumnModel)getColumnModel();
    }

    /**
     * Sorts rows by the selected variables; nothing happens when no variable is selected or the
     * column model is missing.
     */
    @Override
    void sortAscending() {
        String [] propNames = getSelectedVariableNameArray();
        if(propNames != null && propNames.length != 0)
         ((TabularObjectTableModel)getModel()).sortAscending(propNames);
    }

    @Override
    void sortDescending() {
        String [] propNames = getSelectedVariableNameArray();
        if(propNames != null && propNames.length != 0)
         ((TabularObjectTableModel)getModel()).sortDescending(propNames);
    }

    /**
     * Installs a fresh header with this class's renderer and turns off Swing's own reordering and
     * resizing, because the mouse adapter does both itself.
     */
    protected void setupTableHeader(String modelName)
    {
        JTableHeader tableHeader = new JTableHeader();
        tableHeader.setName(modelName);
        setTableHeader(tableHeader);
        // createColumnHeaderRenderer also stores the renderer in fHeaderRenderer, so this
        // assignment and the field end up holding the same object.
        fHeaderRenderer = createColumnHeaderRenderer(this); //getting reset so doing it here
        tableHeader.setDefaultRenderer(fHeaderRenderer);
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(false);
        // The spreadsheet's motion listener is taken off and added back after the adapter, so it
        // ends up registered behind the adapter in the header's listener list.
        MouseMotionListener [] mmListeners = getTableHeader().getMouseMotionListeners();
        MouseMotionListener existingSpreadsheetMouseMotionListener = null;
        if (mmListeners != null) {
            for (MouseMotionListener mmListener : mmListeners) {
                if (mmListener instanceof SpreadsheetTable.TableHeaderMouseEventListener) {
                    existingSpreadsheetMouseMotionListener = mmListener;
                    getTableHeader().removeMouseMotionListener(mmListener);
                    break;
                }
            }
        }
        //Order of listening is important
        fTabularObjectMouseAdapter = new TabularObjectMouseAdapter();
        getTableHeader().addMouseListener(fTabularObjectMouseAdapter);
        getTableHeader().addMouseMotionListener(fTabularObjectMouseAdapter);
        if (existingSpreadsheetMouseMotionListener != null)
            getTableHeader().addMouseMotionListener(existingSpreadsheetMouseMotionListener);
    }

    /**
     * Cancels any header name edit when columns are added or removed, since the edited header
     * position may no longer point at the same variable.
     */
    protected void setupColumnModelListener()
    {
        fTabularObjectColumnModel.addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                if (fHeaderRenderer instanceof CellEditor )
                    ((CellEditor)fHeaderRenderer).cancelCellEditing();
            }
            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
               if (fHeaderRenderer instanceof CellEditor )
                    ((CellEditor)fHeaderRenderer).cancelCellEditing();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
            });
    }

    /**
     * Once a header rename is committed, finds the view column of the renamed variable and passes
     * its saved width along, so the new name keeps the old width.
     */
    protected void setupCellEditorListener()
    {
        if (fHeaderRenderer instanceof CellEditor ) {
            ((CellEditor)fHeaderRenderer).addCellEditorListener(new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                    if (fHeaderRenderer == null) return;
                    Object obj = ((CellEditor)fHeaderRenderer).getCellEditorValue();
                    if (obj instanceof TabularObjectHeaderRenderer.NamedHeaderContent) {
                        // getRow is one-based, and getStartColumn needs a zero-based group index;
                        // it returns the first view column of that group.
                        int row = ((TabularObjectHeaderRenderer.NamedHeaderContent)obj).getRow()-1;
                        int col = getTabularObjectColumnModel().getStartColumn(row);

                        // Stays -1 when no width was saved under the old name, which tells
                        // renameColumnToNewValue not to store one.
                        int columnWidth = -1;
                        String varName = getTabularObjectColumnModel().getVariableName(col);
                        if (fColumnWidths.containsKey(varName))
                            columnWidth = fColumnWidths.get(varName);

                        renameColumnToNewValue(obj, col, columnWidth);
                    }
                }
                public void editingCanceled(ChangeEvent e) {
                }
            });
        }
    }

    /**
     * Renames a variable through the data proxy, records it on the model's undo manager, moves the
     * saved width to the new name and updates the header content.
     */
    protected void renameColumnToNewValue(Object newValue, int col, int colWidth)
    {
        // A negative column, or a header value equal to the new content, makes this a no-op, so a
        // commit without changes touches no data.
        if (col < 0 ||
            getColumnModel().getColumn(col).getHeaderValue().equals(newValue))
            return;


        String varName = ((TabularObjectHeaderRenderer.NamedHeaderContent)newValue).getName();
        int rank = ((TabularObjectHeaderRenderer.NamedHeaderContent)newValue).getRow();

        // Needs the model to implement IUndoManagerProvider with a WorkspaceUndoManager; the rank
        // from the header content tells the proxy which variable to rename.
        fDataProxy.renameColumn(getVariable(), rank, varName,
                                (WorkspaceUndoManager)((IUndoManagerProvider)
                                                       getModel()).getUndoManager());
        // For example, renaming a column from "Age" (saved width 120) to "Years" stores 120 under
        // "Years"; the "Age" entry is left as it was.
        if (colWidth != -1) {
            fColumnWidths.put(varName, colWidth);
        }

        ((TabularObjectColumnModel)(getColumnModel())).setNamedHeaderContentForColumn(col, (TabularObjectHeaderRenderer.NamedHeaderContent)newValue);
    }

    /**
     * Extends each selected column to every row and keeps the anchor cell; with no selected
     * columns nothing changes, and with no rows only the full-selection flags are updated.
     */
    public void selectEntireColumns(){
        int [] selCols = getSelectedColumns();
        if (selCols.length == 0 )  return;
        int nRows = getRowCount();
        if (nRows != 0) {
            // Selecting by header: switch into column selection mode first
            if (isSelectionModeByHeader()) {
              setColumnSelectionAllowed(true);
              setRowSelectionAllowed(false);
            }
            // Adding intervals moves the anchor, so it is saved here and put back afterwards to
            // keep later shift-extends starting from the same cell.
            CellLocation anchorLoc = getAnchorLocation();
            for (int[] interval:(List<int[]>)(List)getSelectionIntervals(selCols)){
                addColumnSelectionInterval(interval[0], interval[1]);
            }
            setAnchorLocation(anchorLoc);
            // Selects from the last row to row 0, covering all rows.
            setRowSelectionInterval(nRows-1, 0);
        }
        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(true);
    }

    /**
     * Extends each selected row across every column, the row version of selectEntireColumns; it
     * stops early if rows are already fully selected or none are selected.
     */
    public void selectEntireRows(){
        if (getSelectedRowsFullySelected()) return;
        int selRows[] = getSelectedRows();
        if (selRows.length == 0 ) return;
        int nCols = getColumnCount();
        if (nCols != 0){
            // Selecting by header: switch into row selection mode first
            if (isSelectionModeByHeader()) {
              setColumnSelectionAllowed(false);
              setRowSelectionAllowed(true);
            }
            CellLocation anchorLoc = getAnchorLocation();
            for (int[] interval:(List<int[]>)(List)getSelectionIntervals(selRows)){
                addRowSelectionInterval(interval[0], interval[1]);
            }
            setAnchorLocation(anchorLoc);
            // Covers all columns from 0 to the last one.
            setColumnSelectionInterval(0, nCols-1);
        }
        setSelectedRowsFullySelected(true);
        setSelectedColumnsFullySelected(false);
    }

    /**
     * Creates the column header renderer if none exists, then installs the current renderer as the
     * header default in either case.
     */
    public void setHeaderRenderer(int headerAlignment) {
        if (fHeaderRenderer == null)
            fHeaderRenderer = createColumnHeaderRenderer(this); //getting reset so doing it here
            tableHeader.setDefaultRenderer(fHeaderRenderer);
    }


    /**
     * Releases the header handler, the drag window and the toolkit listener, then clears the last
     * copied value unless the clipboard still holds this variable's copy, so a later paste still
     * works.
     */
    @Override
    public void cleanup()
    {
      // clear the last selection in the clipboard from the workspace. Don't
      // remove it if there is an identical selection in the clipboard so pasting
      // still works
      
      // also clean up any move window
      
      fTabularObjectMouseAdapter = null;
      cleanupMoveWindow();
      // The macOS listener is registered with the global Toolkit, so it must be removed here or it
      // keeps getting mouse events and keeps a reference to this table.
      if (fAWTListener != null) {
          Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTListener);
          fAWTListener = null;
      }
      
      // The clipboard copy of this variable is identified by the variable name with "_copy"
      // appended.
      String copyName = getVariableName() + "_copy";
      boolean copiedSame = false;
      MJClipboard clipboard = MJClipboard.getMJClipboard();
      // An empty clipboard, a different flavor, an empty list or an entry of another type throws
      // or fails the type check, and each of these leaves copiedSame false.
      try{
        List<?> clipDataList = (List<?>)clipboard.getData(MLDataFlavor.simpleVariableListFlavor);
        SimpleVariableDefinition clipVar = (SimpleVariableDefinition)clipDataList.get(0);
        if (clipVar instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition){
            copiedSame = copyName.equals(((RefreshableObjectVariableLiteral.ObjectVariableDefinition)clipVar).getObjectIdentifier().getKey());
        }
      }
      catch (Exception ex){
          // Do nothing - same variable is not on the clipboard
      }
      // The clear request goes to arrayviewfunc only when MATLAB is running and a copy key has
      // been recorded.
      if( Matlab.isMatlabAvailable() && !copiedSame && fLastCopyKey != null) {
        WorkspaceMCRProvider.getMCRForUserActions().feval("arrayviewfunc",  new Object[] {"clearValueSafely", fLastCopyKey}, null);
      }        

      super.cleanup();
    }

    /**
     * Collects the variable names of the selected column groups in the column model's order;
     * returns null when the model or its info list is missing, and an empty array when nothing is
     * selected.
     */
    protected String [] getSelectedVariableNameArray(){
        if(getTabularObjectColumnModel() != null){
            List<TabularObjectColumnModel.VariableInfo> varInfoList = getTabularObjectColumnModel().getSelectedVariableInfo();
            if(varInfoList != null){
                String [] varNames = new String [varInfoList.size()];
                for (int i = 0; i < varNames.length; i++){
                    varNames[i] = varInfoList.get(i).getVarName();
                }
                return varNames;
            }
        }
        return null;
    }

    /**
     * Starts an asynchronous copy of the identified object to the clipboard, with a wait cursor
     * set and the previous cursor handed to the listener; an identifier with neither a variable
     * nor an expression is ignored.
     */
    @Override
    protected void populateClipboardFromIdentifier(VariableIdentifier varId){
        if (varId.getVariable() != null || varId.getExpression() != null) {
            Cursor oldCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The cast requires the identifier to be an ObjectIdentifier.
            RefreshableObjectVariableLiteral.populateClipboardFromObjectIdentifier((ObjectIdentifier)varId, new SpreadsheetTable.CopyChangeListener(this, oldCursor));
        }
    }


   //
    // Mouse handling for the column header
    ///
    private class TabularObjectMouseAdapter extends MouseAdapter {

        /**
         * Ends a header gesture: commits any header rename, cancels any cell edit, saves the width
         * of the column just dragged, finishes a pending column move and then resets all drag and
         * resize state.
         */
        @Override
        public void mouseReleased(MouseEvent e)
        {
            // stop cell editing if column name is being edited and mouse clicked elsewhere
            if (fHeaderRenderer instanceof TabularObjectHeaderRenderer &&
                ((TabularObjectHeaderRenderer)fHeaderRenderer).isHeaderEditing()){
                ((TabularObjectHeaderRenderer)fHeaderRenderer).fireEditingStopped();
            }
            if (getTableHeader().getTable().isEditing() &&
                getTableHeader().getTable().getCellEditor() != null){
                getTableHeader().getTable().getCellEditor().cancelCellEditing();
            }
            super.mouseReleased(e);
            Point p = e.getPoint();
            int nColumns = getTabularObjectColumnModel().getVariableCount();
            adjustVisibleColumnWidths();
            // Looking 4 pixels to the left of the release point lands on the column whose right
            // edge was dragged; for example, a release at x=202 next to an edge at x=200 checks
            // x=198, which is the left column.
            int col = getTableHeader().columnAtPoint(new Point(p.x - 4, p.y));
            // Only remember widths of variable columns
            if (col < nColumns && col >= 0) {
                int width = getTabularObjectColumnModel().getColumn(col).getPreferredWidth();
                String varName = ((TabularObjectHeaderRenderer.NamedHeaderContent)getTabularObjectColumnModel().getColumn(col).getHeaderValue()).getName();
                fColumnWidths.remove(varName);
                fColumnWidths.put(varName, width);
            }
            getTableHeader().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if (fMovingColumns){
                // A release outside every column returns -1 from columnAtPoint, which is clamped
                // to column 0.
                int fMoveTo = getTableHeader().columnAtPoint(p);
                if (fMoveTo < 0)
                    fMoveTo = 0;
                handleMovingColumns(e, fMoveTo);
            }

            // Reset on every release, whether or not a move or resize happened, so no gesture
            // state carries over to the next press.
            fMovingColumns = false;
            fMoveColumn = -1;
            fResizingColumns = false;
            fResizeColumn = -1;
            // Column sizing was frozen on press or drag and is allowed again only here, after the
            // widths are final.
            getTabularObjectColumnModel().setTableIsAdjusting(false);// Allow JTable to adjust column sizes
            setDragSelectionEnabled(true);

            // Make sure dragging color doesn't persevere
            ((TabularObjectHeaderRenderer)fHeaderRenderer).setHoverColumn(-1);
            getTableHeader().getTable().repaint();

        }
        
        /**
         * Turns a drop column into an insertion point before or after its group, works out where
         * the moved group will start, selects those columns, and then moves the group or cancels
         * the move when the drop is a no-op.
         */
        private void handleMovingColumns(MouseEvent e, int fMoveTo){
            int fMoveEnd;
            int fMoveStart;
            int nColumns = getTabularObjectColumnModel().getVariableCount();
            int [] movingGroupInterval = getTabularObjectColumnModel().getGroupColumnInterval(fMoveColumn);
            fMoveStart = movingGroupInterval[0];
            fMoveEnd = movingGroupInterval[1]-1;
            // Number of view columns in the dragged group, which shift the insertion point when
            // moving right.
            int gridSize = movingGroupInterval[1] - movingGroupInterval[0];
            int defaultDragWdith = getTabularObjectColumnModel().getGroupColumnWidth(fMoveTo);
            int [] groupInterval = getTabularObjectColumnModel().getGroupColumnInterval(fMoveTo);
            int intervalStart = groupInterval[0];
            int intervalEnd = groupInterval[1]-1;
            // Probes half a target-group width to the right of the pointer: if the probe lands
            // past the target group, the group is inserted after it, otherwise before it.
            int hoverColumn = getTableHeader().
                              columnAtPoint(new Point (e.getX()+(defaultDragWdith/2), e.getY()));
            if (intervalEnd < hoverColumn)
                fMoveTo =  intervalEnd + 1;
            else
                fMoveTo = intervalStart;
            
            // start of the moved group after the move, used for the new selection
            int selectTo = fMoveTo;
            // When moving right, taking the group out shifts later columns left by gridSize; for
            // example, moving group 2..3 to insertion point 6 puts it at 4..5, so selectTo becomes
            // 4.
            if (fMoveColumn < fMoveTo )
                selectTo = selectTo - gridSize;
            // when dragging the end columns the target can get tossed out of whack
            if (selectTo < 0)
                selectTo = 0;
            if (selectTo >= nColumns)
                selectTo = nColumns;
            // Unchanged positions, and tables with a single variable column, go straight to the
            // cancel branch.
            if (selectTo != fMoveColumn && nColumns != 1) {
                for (int i = fMoveStart, j = 0; i <= fMoveEnd; i++, j++) {
                    ((TabularObjectColumnModel.TabularObjectColumnSelectionModel)
                    getTabularObjectColumnModel().getSelectionModel()).
                    setRealSelectionInterval(selectTo + j, selectTo + j);
                }
                // dropped onto the moving group itself: just cancel out and put back
                if (fMoveTo >= fMoveStart && fMoveTo <= fMoveEnd) {
                    // Dropping inside the dragged group itself only clears the drag window; the
                    // model is not touched.
                    cleanupMoveWindow();
                    getTableHeader().repaint();
                }
                else
                    doColumnMove(fMoveStart, fMoveEnd, fMoveTo);
            } else {
                cleanupMoveWindow();
                getTableHeader().repaint();
            }
        }

        /**
         * Starts a header gesture: freezes column sizing, commits open edits, then with the left
         * button either starts a move from the grip area or starts a resize near an edge.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            getTabularObjectColumnModel().setTableIsAdjusting(true);// Don't allow JTable to adjust column sizes
            // stop cell editing if column name is being edited and mouse clicked elsewhere
            if (fHeaderRenderer instanceof TabularObjectHeaderRenderer &&
                ((TabularObjectHeaderRenderer)fHeaderRenderer).isHeaderEditing()){
                ((TabularObjectHeaderRenderer)fHeaderRenderer).fireEditingStopped();
            }
            if (getTableHeader().getTable().isEditing() &&
                getTableHeader().getTable().getCellEditor() != null){
                // Unlike mouseReleased, a press stops the table cell edit and so commits it rather
                // than cancelling it.
                getTableHeader().getTable().getCellEditor().stopCellEditing();
            }
            // Points within 2 pixels of either edge of a header count as an edge for resizing;
            // everything inside is the interior.
            int rightColumnOffset = 2;
            int leftColumnOffset = 2;
            if (e.getButton()!=MouseEvent.BUTTON1){
                return;		// Only use left button
            }
            Point p = e.getPoint();
            int col = getTableHeader().columnAtPoint(p);
            Rectangle headerRect = getTableHeader().getHeaderRect(col);
            int [] groupInterval = getTabularObjectColumnModel().getGroupColumnInterval(col);
            int gStart = groupInterval[0];
            int gEnd = groupInterval[1] - 1;
            // The interior check uses the rectangle of the single column under the pointer, not of
            // the whole group.
            if (((p.x - headerRect.x) > leftColumnOffset) &&
                    ((headerRect.x + headerRect.width - p.x) > rightColumnOffset)) {
                // The grip is the leftmost part of the header, as wide as the renderer's grip
                // icon; startColumnMove may still refuse, for example for a column that does not
                // start its group.
                if (p.x - headerRect.x < ((TabularObjectHeaderRenderer)
                        fHeaderRenderer).getGripIconWidth() &&
                        startColumnMove(e, col, gStart, gEnd)) {
                    // Only registers a listener on macOS, to finish the move there.
                    addTableListener();
                }
            } else {
                fResizingColumns = true;
                fResizeColumn = col;
                // For example, with a header starting at x=100, a press at x=101 resizes the
                // column to the left; for column 0 this gives -1, and mouseDragged then resizes
                // nothing.
                if (p.x - headerRect.x <= leftColumnOffset)
                    fResizeColumn = col - 1;
            }
        }

        /**
         * Runs header click actions on the whole group: the arrow area auto-sizes on double-click
         * or opens the metadata popup on single-click, the grip auto-sizes the previous column on
         * double-click, and double-clicking the name starts a rename.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.isPopupTrigger() || (e.getButton()!=MouseEvent.BUTTON1)) return;
            else {
                if (fHeaderRenderer instanceof TabularObjectHeaderRenderer) {
                    Point p = e.getPoint();
                    int col = getTableHeader().columnAtPoint(p);
                    int[] groupInterval = getTabularObjectColumnModel().getGroupColumnInterval(col);
                    int gStart = groupInterval[0];
                    int gEnd = groupInterval[1] - 1;
                    // The rectangle joins the first and last header of the group, and the point is
                    // made relative to it, so a spanning variable has one arrow area at its far
                    // right.
                    Rectangle headerRect = getTableHeader().getHeaderRect(gStart);
                    headerRect = headerRect.union(getTableHeader().getHeaderRect(gEnd));
                    p.x -= headerRect.x;
                    p.y -= headerRect.y;
                    if (p.x > ((int)headerRect.getWidth() -
                               TabularObjectHeaderRenderer.DropDownPanel.getArrowButtonWidth()) &&
                        gStart < getTabularObjectColumnModel().getVariableColumnCount()){
                        if (e.getClickCount() == 2){
                            autoResize(gStart);
                        }
                        else if(e.getClickCount() == 1 &&
                              getCursor().getType() != Cursor.MOVE_CURSOR){
                            showMetadataPopup(gStart);
                        }
                    }
                    else if (e.getClickCount() == 2 &&
                             p.x < ((TabularObjectHeaderRenderer)
                                     fHeaderRenderer).getGripIconWidth() &&
                             getCursor().getType() != Cursor.MOVE_CURSOR) {
                        // Double-clicking the grip of the first group has no column to its left,
                        // so nothing happens.
                        if (gStart > 0)
                            autoResize(gStart - 1);
                    } else if (e.getClickCount() == 2 &&
                                ((TabularObjectHeaderRenderer)fHeaderRenderer).isEditableAtPoint(p, gStart, fTabularObjectColumnModel.getColumn(gStart).getHeaderValue())) {
                        ((TabularObjectHeaderRenderer)fHeaderRenderer).editColumnHeaderCellAt(TabularObjectTable.this, gStart);
                    }

                }
            }
        }

        /**
         * Sets a column to its automatic width and saves that width under its variable name;
         * columns that span several view columns are left alone.
         */
        private void autoResize(int col){
          if (getTabularObjectColumnModel().isSpanningColumn(col)) return;

          updateColWidth(col);
          handleAutoResize(col);
        }

        /**
         * Saves the automatic width by variable name so restoreWidths can reapply it after a
         * refresh.
         */
        private void updateColWidth(int col){
          int colWidth = getColumnAutoSize(col);
          String varName = ((TabularObjectHeaderRenderer.NamedHeaderContent)
              getTabularObjectColumnModel().getColumn(col).getHeaderValue()).getName();
          fColumnWidths.remove(varName);
          fColumnWidths.put(varName, colWidth);
        }

        /**
         * Keeps the drag cursor while a move is in progress, and always clears the drop-arrow
         * highlight when the pointer leaves the header.
         */
        @Override
        public void mouseExited(MouseEvent e)
        {
            if (!fMovingColumns)
                getTableHeader().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            ((TabularObjectHeaderRenderer)fHeaderRenderer).setDropArrowColumn(-1);
            getTableHeader().repaint();

        }

        /**
         * Sets the header cursor for the zone under the pointer (resize edge, grip, editable name
         * or default) and highlights the arrow of the group under it.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            int leftColumnOffset = 2;
            Point p = e.getPoint();
            int col = getTableHeader().columnAtPoint(p);
            // Outside every column there is no group, so the cursor and highlight are reset and
            // nothing else is checked.
            if (col < 0) {
                if (!fMovingColumns)
                    getTableHeader().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                ((TabularObjectHeaderRenderer)fHeaderRenderer).setDropArrowColumn(-1);
                getTableHeader().repaint();
                return;
            }
            int[] groupInterval = getTabularObjectColumnModel().getGroupColumnInterval(col);
            int gStart = groupInterval[0];
            int gEnd = groupInterval[1] - 1;
            Rectangle headerRect = getTableHeader().getHeaderRect(gStart);
            headerRect = headerRect.union(getTableHeader().getHeaderRect(gEnd));
            p.x -= headerRect.x;
            p.y -= headerRect.y;
            int rightColumnOffset = 2;
            // Near the left edge counts only past the first column, because column 0 has no
            // neighbour to resize; near the right edge always counts.
            if ((p.x <= leftColumnOffset && col > 0) || p.x >= headerRect.width - rightColumnOffset) {
                getTableHeader().setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
            } else if (p.x > leftColumnOffset &&
                                    p.x < ((TabularObjectHeaderRenderer)fHeaderRenderer).getGripIconWidth() &&
                                    col < getNumVariableColumns() &&
                                    !((TabularObjectHeaderRenderer)fHeaderRenderer).isHeaderEditing() &&
                                    !getTableHeader().getTable().isEditing()){
                // During a move the closed-hand drag cursor is kept instead of being replaced by
                // the open hand.
                if (!fMovingColumns)
                    setCursorForDrag(gStart, gEnd);

            } else if (((TabularObjectHeaderRenderer)fHeaderRenderer).isEditableAtPoint(p, col, fTabularObjectColumnModel.getColumn(col).getHeaderValue()) &&
                       p.x < (int)
                      (headerRect.getWidth()-TabularObjectHeaderRenderer.DropDownPanel.getArrowButtonWidth()) &&
                       col < getNumVariableColumns()){
                getTableHeader().setCursor(new Cursor(Cursor.TEXT_CURSOR));
            } else {
                getTableHeader().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            // Highlight the gripper
            if (((TabularObjectHeaderRenderer)fHeaderRenderer).getDropArrowColumn() != groupInterval[0]){
                ((TabularObjectHeaderRenderer)fHeaderRenderer).setDropArrowColumn(groupInterval[0]);
                getTableHeader().repaint();
            }
        }

        /**
         * Updates an active gesture: resizes the column under the pointer, scrolls while a moved
         * column is dragged past the visible area, and moves the drag window and drop marker for a
         * column move.
         */
        @Override
        public void mouseDragged(MouseEvent e)
        {
            getTabularObjectColumnModel().setTableIsAdjusting(true);
            // stop cell editing if column name is being edited and mouse clicked elsewhere
            if (fHeaderRenderer instanceof TabularObjectHeaderRenderer &&
                ((TabularObjectHeaderRenderer)fHeaderRenderer).isHeaderEditing()){
                ((TabularObjectHeaderRenderer)fHeaderRenderer).fireEditingStopped();
            }
            if (getTableHeader().getTable().isEditing() &&
                getTableHeader().getTable().getCellEditor() != null){
                getTableHeader().getTable().getCellEditor().stopCellEditing();
            }

            // Consuming the event keeps the table from treating the drag as a cell selection drag.
            if (fMovingColumns || fResizingColumns)
                e.consume(); // don't drag around the data
            super.mouseDragged(e);
            Point p = e.getPoint();
            int hoverColumn = getTableHeader().columnAtPoint(p);

            // New width is the pointer x minus the column's left x; for example, a column at x=100
            // with width 80 ends at 180, and dragging to x=150 gives an overhang of 30 and a width
            // of 50.
            if (fResizingColumns && (fResizeColumn != -1)) {
                Rectangle cellBounds = getCellRect(0, fResizeColumn, true);
                int rightMostX = cellBounds.x + cellBounds.width;
                int overhang = rightMostX - p.x;
                getColumnModel().getColumn(fResizeColumn).setPreferredWidth(cellBounds.width - overhang);
                getColumnModel().getColumn(fResizeColumn).setWidth(cellBounds.width - overhang);
                adjustVisibleColumnWidths();
            }

            // Auto-scrolls only when the pointer is outside the visible area and over a variable
            // column.
            if (!getVisibleRect().contains(p) && fMovingColumns){
                int colIndex = getColumnModel().getColumnIndexAtX(p.x);
                if(colIndex >=0 ){
                    boolean move = true;
                    if( fMovingColumns){
                        int nVariableColumns = getNumVariableColumns();
                        move = okToMoveColumn(hoverColumn, nVariableColumns);
                    }
                    if(move){
                      Rectangle currentCellRect = getCellRect(0, colIndex, true);
                      scrollRectToVisible(currentCellRect);
                    }
                } 
            }
            // Process the movement of the column if moving
            if (fMovingColumns && fMoveWindow != null) {
                getTableHeader().setCursor(ColumnDragWindow.closedHandCursor);
                int currentStartCol = -1;
                int currentEndCol = -1;
                int hoverStartCol = -1;
                int hoverEndCol = -1;
                int defaultDragWidth = -1;

                int nVariableColumns = getNumVariableColumns();
                // A hover column of -1 or past the variable columns fails this check, so the
                // window and marker stay where they are.
                boolean move = okToMoveColumn(hoverColumn, nVariableColumns);
                if (move) {
                    if (!fMoveWindow.isVisible())
                        fMoveWindow.setVisible(true);
                    // The window follows the pointer horizontally but stays level with the top of
                    // the header.
                    Point newPoint = new Point(e.getLocationOnScreen().x,
                                               getTableHeader().getLocationOnScreen().y);
                    fMoveWindow.setLocation(newPoint);
                    int [] groupInterval = getTabularObjectColumnModel().getGroupColumnInterval(fMoveColumn);
                    currentStartCol = groupInterval[0];
                    currentEndCol = groupInterval[1] - 1;
                    defaultDragWidth = getTabularObjectColumnModel().getGroupColumnWidth(hoverColumn);
                    int [] hoverGroupInterval = getTabularObjectColumnModel().getGroupColumnInterval(hoverColumn);
                    hoverStartCol = hoverGroupInterval[0];
                    hoverEndCol = hoverGroupInterval[1] - 1;
                    int overColumn = getTableHeader()
                                     .columnAtPoint(new Point (e.getX()+(defaultDragWidth/2),
                                                               e.getY()));

                    // Same before-or-after rule as handleMovingColumns, so the marker shows where
                    // the release will insert the group.
                    int moveTo;
                    if (hoverEndCol < overColumn)
                        moveTo =  hoverEndCol + 1;
                    else
                        moveTo = hoverStartCol;
                    // Dropping inside its own group clears the marker; a target at the group's
                    // start or just past its end leaves the marker unchanged, since dropping there
                    // would not move anything.
                    if (moveTo >= currentStartCol && moveTo <= currentEndCol)
                        ((TabularObjectHeaderRenderer)fHeaderRenderer).setHoverColumn(-1);
                    else if (moveTo != currentStartCol && moveTo != currentEndCol + 1)
                        ((TabularObjectHeaderRenderer)fHeaderRenderer).setHoverColumn(moveTo);
                }
                getTableHeader().repaint();
                getTableHeader().getTable().repaint();
            }   //end if this col is moving
        }
        /**
         * Finishes a move from the toolkit listener, using the renderer's hover column as the
         * target; with no hover column the move is only abandoned, and the window and marker are
         * always cleared.
         */
        private void processColumnMove(MouseEvent e) {
           int toCol = ((TabularObjectHeaderRenderer)fHeaderRenderer).getHoverColumn();
           if (toCol >= 0) {
               handleMovingColumns(e, toCol);
           }
           cleanupMoveWindow();
           getTableHeader().repaint();
           ((TabularObjectHeaderRenderer)fHeaderRenderer).setHoverColumn(-1);
           getTableHeader().getTable().repaint();
        }
        /**
         * On macOS, swaps in a fresh toolkit-wide mouse listener so that a plain mouse move or a
         * release anywhere finishes a move in progress, even when the header itself does not see
         * the release.
         */
        private void addTableListener (){
            if (PlatformInfo.isMacintosh()){
                if (fAWTListener != null)
                    Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTListener);
                fAWTListener = new AWTEventListener(){
                    public void eventDispatched(AWTEvent event) {
                        if (fMovingColumns){
                            if (event instanceof MouseEvent) {
                                MouseEvent me = (MouseEvent)event;
                                // Only moves with no button pressed count, so ordinary drag motion
                                // does not end the move early.
                                if (me.getID() == MouseEvent.MOUSE_MOVED &&
                                    me.getButton() == MouseEvent.NOBUTTON) {
                                    processColumnMove(me);
                                } else if (me.getID() == MouseEvent.MOUSE_RELEASED){
                                    processColumnMove(me);
                                }
                            }
                        }
                    }
                };
                Toolkit.getDefaultToolkit().addAWTEventListener(fAWTListener, AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }
    }   //end of private mouse routines

    /**
     * Asks the table model to move the group starting at fMoveColumn to the insertion point, sets
     * the open-hand cursor again and logs a column-drag event; fMoveWindow must still exist here.
     */
    protected void doColumnMove(int fMoveStart, int fMoveEnd, int fMoveTo) {
        ((TabularObjectTableModel)(getTableHeader().getTable().getModel())).move(
            fMoveColumn, fMoveTo);
        setCursorForDrag(fMoveStart, fMoveEnd);
        fMoveWindow.setCursor(ColumnDragWindow.openHandCursor);
        UserActionLogger.logVEActionEventData(getName(),
                                              ddux.EventType.COLUMN_DRAGGED,
                                              getName());
    }

    /**
     * Allows only indices of real variable columns, so -1 from columnAtPoint and trailing
     * non-variable columns are refused.
     */
    protected boolean okToMoveColumn(int currentCol, int nVariableColumns) {
        return (currentCol >= 0 && currentCol < nVariableColumns);
    }

    /**
     * This method is called to change the cursor once the variable column is being dragged to the new location
     * @param groupColumnStart
     * @param groupColumnEnd
     */
    protected void setCursorForDrag(int groupColumnStart, int groupColumnEnd) {
        // The group bounds are not used here; this version always shows the open hand.
        getTableHeader().setCursor(ColumnDragWindow.openHandCursor);
    }

    /**
     * Starts a move only when the press is on the first column of a variable group; it creates the
     * drag window at the pointer and turns off drag selection until mouseReleased turns it back
     * on.
     */
    protected boolean startColumnMove (MouseEvent e, int col, int gStart, int gEnd) {
        boolean drag = false;
        //only drag from first col header
        if (col < getNumVariableColumns() && col >= 0 && col == gStart){
            fMovingColumns = true;     //start a dragging operation
            setDragSelectionEnabled(false);
            fMoveColumn = col;
            fMoveWindow = new ColumnDragWindow(getTableHeader().getTable(), gStart, gEnd);
            fMoveWindow.setLocation(e.getLocationOnScreen());
            drag = true;
        }
        return drag;
    }
    /**
     * Row headers use the same renderer class, with row alignment.
     */
    public IHeaderRenderer createRowHeaderRenderer(JTable table) {
        return new TabularObjectHeaderRenderer(table, TabularObjectHeaderRenderer.Alignment.ROWS);
    }

    //Create column header renderer
    public IHeaderRenderer createColumnHeaderRenderer(JTable table) {
        // Also stores the renderer in fHeaderRenderer, which the mouse handlers cast to
        // TabularObjectHeaderRenderer.
        fHeaderRenderer = new TabularObjectHeaderRenderer(table, TabularObjectHeaderRenderer.Alignment.COLUMNS);
        return fHeaderRenderer;
    }

    /**
     * The number of variable columns is the second dimension of the model's variable grid; -1 when
     * the grid size is missing or has fewer than two entries, in which case okToMoveColumn refuses
     * every column.
     */
    public int getNumVariableColumns() {
        int gridSize[] = ((TabularObjectTableModel)getModel()).getVariableGridSize();
        if (gridSize != null && gridSize.length >= 2) {
            return gridSize[1];
        } else return -1;
    }

    abstract void adjustVisibleColumnWidths();

    //Shows the metadata popup
    protected abstract MJPanel showMetadataPopup(int col);

   //Setup different types of selection
    protected void setSelectionKeys(){
        // Next column
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "selectNextColumnGroup", KeyEvent.VK_RIGHT, 0, true, "selectNextColumnGroup",this, TabularObjectTable.class));
        // Previous column
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "selectPreviousColumnGroup", KeyEvent.VK_LEFT, 0,true, "selectPreviousColumnGroup",this, TabularObjectTable.class));
        // To start of columns
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "selectFirstColumnGroup",KeyEvent.VK_LEFT, InputEvent.CTRL_MASK, true, "selectFirstColumnGroup",this, TabularObjectTable.class));
        // To end of columns
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "selectLastColumnGroup",KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK, true, "selectLastColumnGroup",this, TabularObjectTable.class));
        // Extend selection to right
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "extendSelectToNextColumnGroup", KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK, true, "extendSelectToNextColumnGroup",this,TabularObjectTable.class));
        // Extend selection to left
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "extendSelectToPreviousColumnGroup", KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK, true, "extendSelectToPreviousColumnGroup",this,TabularObjectTable.class));
        // Extend selection to the first column
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "extendSelectToFirstColumnGroup", KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, true, "extendSelectToFirstColumnGroup",this,TabularObjectTable.class));
        // Extend selection to the last column
        registerWithInputMap(new AbstractSpreadsheetTable.AnonNavigationAction(this, "extendSelectToLastColumnGroup", KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, true, "extendSelectToLastColumnGroup",this,TabularObjectTable.class));
    }

    /**
     * Collapses the selection to the single column after the last entry of getSelectedColumns; for
     * example, [2,3,4] in a 10-column table selects 5, and when that entry is already the last
     * column nothing changes.
     */
    protected void selectNextColumnGroup(){
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int allCols[] = getSelectedColumns();
        int numColumns = allCols.length;
        if (numColumns > 0) {
            // The target is one past the last selected column; nothing moves from the last column.
            if (allCols[numColumns-1]+1 < getColumnCount()) {
                scrollToVisibleColRect(allCols[numColumns-1]+1);
                setColumnSelectionInterval(allCols[numColumns-1]+1, allCols[numColumns-1]+1);
            }
        }
    }

    /**
     * Scrolls so the given column in the currently selected row is visible.
     */
    private void scrollToVisibleColRect(int col){
        Rectangle currentCellRect = getCellRect(getSelectedRow(), col, true);
        scrollRectToVisible(currentCellRect);
    }

    /**
     * Scrolls so the given row in the currently selected column is visible.
     */
    private void scrollToVisibleRowRect(int row){
        Rectangle currentCellRect = getCellRect(row, getSelectedColumn(), true);
        scrollRectToVisible(currentCellRect);
    }


    /**
     * Collapses the selection to the column before the first entry of getSelectedColumns; nothing
     * happens at column 0.
     */
    protected void selectPreviousColumnGroup(){
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int allCols[] = getSelectedColumns();
        if (allCols.length > 0 ) {
            if ( allCols[0] != 0 ) {
                scrollToVisibleColRect(allCols[0]-1);
                setColumnSelectionInterval(allCols[0]-1, allCols[0]-1);
            }
        }
    }

    /**
     * Collapses the selection to column 0, unless the first selected entry is already column 0.
     */
    protected void selectFirstColumnGroup(){
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int allCols[] = getSelectedColumns();
        if (allCols.length > 0 ) {
            if ( allCols[0] != 0 ) {
                scrollToVisibleColRect(0);
                setColumnSelectionInterval(0, 0);
            }
        }
    }

    /**
     * Goes to the last variable column rather than the last table column, so trailing non-variable
     * columns are not selected.
     */
    protected void selectLastColumnGroup(){
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int allCols[] = getSelectedColumns();
        if (allCols.length > 0 ) {
            int lastCol = getNumVariableColumns();
            if ( allCols[0] != lastCol-1 ) {
                scrollToVisibleColRect(lastCol-1);
                setColumnSelectionInterval(lastCol-1, lastCol-1);
            }
        }
    }

    /**
     * Extends from the first selected entry to one past the last one, capped at the last table
     * column; for example, [2,3] gives 2..4, and [8,9] in a 10-column table stays 8..9.
     */
    protected void extendSelectToNextColumnGroup()
    {
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int startCol;
        int endCol;
        int[] allCols = getSelectedColumns();
        int numSelVariableColumns = allCols.length;
        if (numSelVariableColumns > 0) {//select to and including col to the right
            startCol = allCols[0];
            endCol =  Math.min(allCols[numSelVariableColumns-1]+1, getColumnCount()-1);
            scrollToVisibleColRect(endCol);
            setColumnSelectionInterval(startCol, endCol);
        }
    }

    /**
     * Extends one column to the left of the first selected entry, keeping the last entry as the
     * end; nothing happens when the first entry is 0.
     */
    protected void extendSelectToPreviousColumnGroup(){
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int startCol;
        int endCol;
        int allCols[] = getSelectedColumns();
        int numSelVariableColumns = allCols.length;
        if (numSelVariableColumns > 0) {//extend the selection by one column to the left
            if (allCols[0] != 0 ){
                startCol = allCols[0]-1;
                endCol =  allCols[numSelVariableColumns-1];
                scrollToVisibleColRect(startCol);
                setColumnSelectionInterval(startCol, endCol);
            }
        }
    }

    /**
     * Extends from column 0 to the last selected entry.
     */
    protected void extendSelectToFirstColumnGroup(){
        if (getCellEditor() != null )
            getCellEditor().stopCellEditing();
        int startCol;
        int endCol;
        int allCols[] = getSelectedColumns();
        int numSelVariableColumns = allCols.length;
        if (numSelVariableColumns > 0){//extend the selection to the first column
            startCol = 0;
            endCol =  allCols[numSelVariableColumns-1];
            scrollToVisibleColRect(startCol);
            setColumnSelectionInterval(startCol, endCol);
        }
    }

    /**
     * Extends from the first selected entry to the last variable column; nothing happens when the
     * first entry is already that column.
     */
    protected void extendSelectToLastColumnGroup()
    {
        if (getCellEditor() != null)
            getCellEditor().stopCellEditing();
        int startCol;
        int endCol;
        int[] allCols = getSelectedColumns();
        if (allCols.length > 0) {//extend the selection to the last variable column
            int lastCol = getNumVariableColumns();
            if (allCols[0] != lastCol - 1) {
                startCol = allCols[0];
                endCol =  lastCol - 1;
                scrollToVisibleColRect(endCol);
                setColumnSelectionInterval(startCol, endCol);
            }
        }
    }

    //Change the font for both this table and the custom model cache
    @Override
    public void setFont(Font font){
        // The column model keeps its own font, used for column sizes, so it is updated along with
        // the table.
        super.setFont(font);
        if(fTabularObjectColumnModel != null)
          fTabularObjectColumnModel.setFont(font);
    }

    // Handles ENTER itself when not editing
    @Override
    public void processKeyEvent(KeyEvent keyEvent) {
        // ENTER is handled here only when it is pressed outside cell editing, and the event is
        // consumed so the default ENTER binding does not run as well.
        if (!isEditing() && keyEvent.getKeyCode() == KeyEvent.VK_ENTER && keyEvent.getID() == KeyEvent.KEY_PRESSED) {
            // Support directional movement on ENTER
            handleEnterPress(keyEvent.isShiftDown());
            keyEvent.consume();
        } else {
          super.processKeyEvent(keyEvent);
        }
    }

  /**
   * Moves the selection on ENTER in the configured direction; SHIFT reverses it.
   */
  protected void handleEnterPress(boolean shiftDown )
  {
    // Does nothing unless motion on ENTER is turned on; directions are 0 down, 1 right, 2 up and 3
    // left, and right and left reuse the column navigation.
    if (fMotionOnEnter) {
      int direction = getMotionDirection(shiftDown);

      switch (direction) {
        case 0: // down
          // When every row is selected the selection collapses to the last row; otherwise it moves
          // to the row after the last selected one, capped at the last row, so [2] in 10 rows
          // gives 3 and [8,9] stays 9.
          int [] rows = getSelectedRows();
          if (rows.length == getRowCount()) {
            setRowSelectionInterval(rows.length - 1, rows.length - 1);
            scrollToVisibleRowRect (rows.length - 1);
          } else {
            setRowSelectionInterval(Math.min(rows[rows.length - 1] + 1, getRowCount() - 1), Math.min(rows[rows.length - 1] + 1, getRowCount() - 1));
            scrollToVisibleRowRect (Math.min(rows[rows.length - 1] + 1, getRowCount() - 1));
          }
          break;
        case 1: // right
          selectNextColumnGroup();
          break;
        case 2: // up
          // Moves above the first selected row and stays put when that row is already row 0.
          rows = getSelectedRows();
          if (rows[0] - 1 >= 0) {
            setRowSelectionInterval(rows[0] - 1, rows[0] - 1);
            scrollToVisibleRowRect (rows[0] - 1);
          }
          break;
        case 3: // left
          selectPreviousColumnGroup();
          break;
      }
    }
  }

  /**
   * SHIFT turns the configured direction around: down (0) and up (2) swap, and right (1) and left
   * (3) swap; any other value is returned as it is.
   */
  private int getMotionDirection(boolean shiftDown)
  {
    int direction = fMotionOnEnterDirection;
    if (shiftDown) {
      switch (fMotionOnEnterDirection) {
        case 0:
          direction = 2;
          break;
        case 1:
          direction = 3;
          break;
        case 2:
          direction = 0;
          break;
        case 3:
          direction = 1;
          break;
        default:
          break;
      }
    }
    return direction;
  }
}
