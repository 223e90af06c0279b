package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 * Time table table implementation.
 */
public class TimeTable extends TableObjectTable
{
    // When false, column indices are reported relative to the data, i.e. with the
    // time column (column 0) excluded and all other columns shifted down by one.
    private boolean fTimeColumnIncluded = true;

    public static final Color SELECTED_BACKGROUND_COLOR = new Color(200, 200, 200);
    public static final Color BACKGROUND_COLOR = new Color(241, 242, 244);


    @Override
    public IHeaderRenderer createColumnHeaderRenderer(JTable table)
    {
        fHeaderRenderer = new TimeTableColHeaderRenderer(table, TabularObjectHeaderRenderer.Alignment.COLUMNS);
        return fHeaderRenderer;
    }

    /**
     * Constructor.
     */
    public TimeTable(TabularObjectTableModel model)
    {
        super(model);
    }

    @Override
    public String getMatlabClassName()
    {
        return "timetable";
    }

    /**
     * Overriding copy operation to reference the table directly by name
     */
    @Override
    protected void doRegionCopy(ActionEvent updateActionEvent)
    {
        // The selection names must be relative to the data, so column 0 is excluded while fetching them.
        fTimeColumnIncluded = false;
        // Index 0 is the time column, so names fetched with the flag off cover only the data
        // columns; a selection that is all time column yields an empty or null name string.
        String selectionNameString = getSelectionNameString();
         // drop the flag back - only selection names need this coercion
        fTimeColumnIncluded = true;

        int[] selectedColumns = this.getSelectedColumns();

        // Column 0 is the time column; this test is made on the raw selection, before any
        // shifting, so it sees the time column even though the names above did not.
        boolean containsTimeColumn = (selectedColumns.length > 0 && org.apache.commons.lang.ArrayUtils.contains(selectedColumns, 0));
        // An empty name with the time column selected means only row times were picked, so an
        // expression is built for them alone; with no valid rows, or no time column, nothing is
        // copied.
        if (selectionNameString == null || selectionNameString.isEmpty()) {
            if (containsTimeColumn) {
                int[] selectedRows = restrictRowColumnSpecToValidRegion(this.getSelectedRows(), 0 /*ROW_IDX*/);
                if (selectedRows != null && selectedRows.length > 0) {
                    selectionNameString = getExpressionForTimeOnlyCopy(selectedRows);
                }
                else {
                    return;
                }
            }
            else {
                return;
            }
        }

        // The key is recorded before the clipboard is filled so that a later paste can match this
        // copy to the same variable.
        fLastCopyKey = getCopyKey(getVariableName());
        String selectionString;
        // Without the time column the subscripted result would still be a timetable, so it is
        // wrapped in a helper call that turns it into a plain table; the unwrapped name is kept as
        // the display identifier.
        if (!containsTimeColumn) {
            // make the paste-string use a cleaner version, specifically, preserving the variable name by wrapping it with the table from timetable function
            String origSelectionString = selectionNameString;
            selectionString = "arrayviewfunc('getTableForTimetableCopy', " + selectionNameString + ")";
            populateClipboardFromIdentifier(new ObjectIdentifier(origSelectionString, selectionString, fLastCopyKey, getVariable().getWorkspaceID()));
        } else {
            selectionString = selectionNameString;
            populateClipboardFromIdentifier(new ObjectIdentifier(selectionString, selectionString, fLastCopyKey, getVariable().getWorkspaceID()));
        }
    }

    @Override
    protected void doRegionCut(ActionEvent e) {
        // A whole-table selection is cut by copying a reference and then deleting whole rows in
        // MATLAB, rather than clearing cell values one at a time.
        if (isAllTabularObjectColumnsSelected() || isAllTabularObjectColumnsButTimeSelected()) {
            //do "smart" cut - variable reference cut if we cut the whole hypothetical table (both with and without the time column)
            doRegionCopy(e);

            // Rows are clipped to the data region first so the delete command never names rows
            // beyond the end of the variable.
            int[] selectedRows = restrictRowColumnSpecToValidRegion(this.getSelectedRows(), 0 /*ROW_IDX*/);
            String rows = SpreadsheetUtils.getSelectionString(AbstractSpreadsheetTable.getSelectionIntervals(selectedRows), -1);
            // For example, rows 2 to 4 of variable tt give "tt(2:4,:) = [];", which removes every
            // variable in those rows, row times included.
            String commandString = getVariableName() + "(" + rows + ",:) = [];";
            ((TabularObjectTableModel)getModel()).evalMatlabString(commandString, false);
        }
        else
            super.doRegionCut(e);  //normal cut
    }

    /**
     * Returns whether all the tabular columns except the time column have been selected by the user.
     *
     * @return A boolean flag to tell whether all the data columns are selected or not.
     */
    protected boolean isAllTabularObjectColumnsButTimeSelected()
    {
        // The grid size includes the time column, so dimensions[1] - 1 is the last view column,
        // and the data columns are 1 to dimensions[1] - 1.
        int[] dimensions = ((TabularObjectTableModel) getModel()).getVariableGridSize();
        // Any grid that is not at least two-dimensional is treated as not fully selected.
        if (dimensions != null && dimensions.length >= 2)
            return isColumnSelected(1) && isColumnSelected(dimensions[1] - 1) && getSelectedColumnCount() >= dimensions[1] - 1;

        return false;
    }

    /**
     * Builds an expression for the row times of the selected rows wrapped as a table, for a
     * selection made up only of time column cells.
     */
    private String getExpressionForTimeOnlyCopy(int[] selectedRows)
    {
        String expressionForTimeOnlyCopy;
        // A -1 bound is passed on when the model cannot supply its data bounds; otherwise the
        // bound is the last data row plus one.
        List selectedRowsIntervals = getSelectionIntervals(selectedRows);
        int lastDataRow = -1;
        TableModel tableModel = getModel();
        if (tableModel instanceof IDataBoundsSupplier)
            lastDataRow = ((IDataBoundsSupplier)tableModel).getLastDataRow() + 1;
        // make the paste-string use a cleaner version, specifically, preserving the variable name by wrapping it with the table from timetable function
        String rowString = ArrayUtils.getSelectionString(selectedRowsIntervals, lastDataRow, getSelectionIntervals(new int[]{0}), -1);
        // For example, with variable tt and rows 1 to 3, this makes something like "tt(1:3,...)",
        // and the replace below turns it into "table(tt.Properties.RowTimes(1:3,...))".
        expressionForTimeOnlyCopy = getVariableName() + "(" + rowString + ")";
        // replaceFirst reads the variable name as a regular expression, and only its first match,
        // the leading name, is replaced.
        expressionForTimeOnlyCopy = expressionForTimeOnlyCopy.replaceFirst(getVariableName(), "table(" + getVariableName() + ".Properties.RowTimes");
        expressionForTimeOnlyCopy += ")";
        return expressionForTimeOnlyCopy;
    }

    /**
     * Takes the parenthesised subscript from an expression and keeps only the part before its last
     * comma, so that only the row part is left.
     */
    private static String getRowRangeFromExpression(String expression)
    {
        String rowRangeFromExpression = "";
        // A parenthesis at index 0, or none at all, gives an empty range, which leaves the row
        // times unsubscripted.
        int firstParenthesis = expression.indexOf('(');
        if (firstParenthesis > 0)
        {
            rowRangeFromExpression = expression.substring(firstParenthesis, expression.length());
            int lastComma = rowRangeFromExpression.lastIndexOf(',');
            // For example, "tt(1:3,2)" gives "(1:3)"; a subscript with no comma is returned
            // unchanged.
            if (lastComma > 0)
                rowRangeFromExpression = rowRangeFromExpression.substring(0, lastComma) + ")";
        }
        return rowRangeFromExpression;
    }

    /**
     * Returns the MATLAB code that can generate a Tabular Object out of the selected
     * variables. If the time column is selected, the row times are prepended as a cell column.
     *
     * @return A string containing the underlying MATLAB code that generates the selected Tabular Object.
     */
    @Override
    public String getTabularObjectCreationString()
    {
        String result = "";

        int[] selectedColumns = this.getSelectedColumns();

        // When the time column is selected, the row times are turned into a cell column and put in
        // front of the inherited expression inside one concatenation.
        if (selectedColumns.length > 0 && org.apache.commons.lang.ArrayUtils.contains(selectedColumns, 0))
        {
            String rowRangeFromExpression = getRowRangeFromExpression(getSelectionNameString());

            String timeColumnSelectionString = getVariableName() + ".Properties.RowTimes" + rowRangeFromExpression;

            result += "[";
            // mat2cell with a count of ones(n,1) splits the n row times into n cells of one row
            // each, so they can be joined side by side with the cell data.
            result += "mat2cell(" + timeColumnSelectionString + ", ones(length(" + timeColumnSelectionString + ") ,1), 1) ";
            result += super.getTabularObjectCreationString();
            result += "]";
        }
        else
            result = super.getTabularObjectCreationString();

        return result;
    }


    @Override
    protected AbstractDatasetTable.SelectionType getSelectionType() {
        int[] selectedColumns = this.getSelectedColumns();
        boolean containsTimeColumn = (selectedColumns.length > 0 && org.apache.commons.lang.ArrayUtils.contains(selectedColumns, 0));

        // Row times are never numeric or char, so any selection that includes them is extracted as
        // a cell.
        if (containsTimeColumn)
            return AbstractDatasetTable.SelectionType.CELL;
        else
            return super.getSelectionType();
    }


    /**
     * Update the enabled state of the UI controls that are specific to the selection.
     *
     * @param selectionNames An array of names of the variables that are selected.
     */
    @Override
    public void updateForSelectionChange(@Nullable String[] selectionNames)
    {
        //handle enablement of the drilldown button/menuitem
        fExtractAction.setEnabled(selectionNames != null && selectionNames.length > 0);
        fExtractDatasetVariableArrayAction.setEnabled(selectionNames != null && selectionNames.length > 0);

        fExtractDatasetVariablesAction.setEnabled(selectionNames != null && selectionNames.length > 0);
        fExtractMenu.setEnabled(selectionNames != null && selectionNames.length > 0);

        // The enable states above are kept up to date even when no context menu has been made yet.
        if (this.fSelectionPopupMenu == null)
            return;

        // if first column is selected, disable cut menu item
        boolean isTimeColumnSelected = isColumnSelected(0);
        // The time column cannot be cut on its own. handleSelectionValueChanged later relaxes this
        // when every column is selected.
        getCutAction().setEnabled(!isTimeColumnSelected);

        // remove all options always added into context menu since they might mess up the state
        for (int i = 0; i < fSPItemsAddedCount; i++)
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        fSPItemsAddedCount = 0;

        if (getSelectedColumnCount() > 0 && getSelectedRowCount() > 0)
        {
            boolean isAllColumnsSelected = isAllTabularObjectColumnsSelected();
            boolean isAllRowsSelected = isAllTabularObjectRowsSelected();

            //if neither rows nor columns are selected; or they both are selected, we don't have
            //an unambiguous insert selection (ie, anything we do is ambiguous)
            if ((isAllColumnsSelected || isAllRowsSelected) && (!isAllColumnsSelected || !isAllRowsSelected))
            {
                if (isAllRowsSelected)
                {
                    // A column cannot be inserted to the left of the time column, which must stay
                    // first.
                    if (!isTimeColumnSelected) {
                        fSelectionPopupMenu.add(this.fInsertColumnAction);
                        fSPItemsAddedCount++;
                    }
                    fSelectionPopupMenu.add(this.fInsertColumnRightAction);
                    fSPItemsAddedCount++;
                }
                else
                {
                    fSelectionPopupMenu.add(this.fInsertRowAction);
                    fSelectionPopupMenu.add(this.fInsertRowBelowAction);
                    fSPItemsAddedCount += 2;
                }
                // The separator is only useful when a delete item may follow; with the time column
                // selected no column delete is added.
                if (!isTimeColumnSelected) {
                    fSelectionPopupMenu.addSeparator();
                    fSPItemsAddedCount++;
                }

                //if all rows selected, can delete column, unless time column selected
                if (isAllRowsSelected && !isAllColumnsSelected && !isTimeColumnSelected)
                {
                    fSelectionPopupMenu.add(this.fDeleteColumnAction);
                    fSPItemsAddedCount++;
                }
                //if all cols selected, can delete row
                if (!isAllRowsSelected && isAllColumnsSelected)
                {
                    fSelectionPopupMenu.add(this.fDeleteRowAction);
                    fSPItemsAddedCount++;
                }
            }

            setupSorting(isAllRowsSelected);

            // Grouping, ungrouping and categorical conversion apply to data variables only, so
            // they are not offered while the time column is selected.
            if (isAllRowsSelected && !isTimeColumnSelected) {
                if (getColumnModel() instanceof TabularObjectColumnModel &&
                        getTabularObjectColumnModel().isUngroupedIntervalSelected())
                {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(fGroupVariableAction);
                    fSPItemsAddedCount += 2;
                }

                if (getColumnModel() instanceof TabularObjectColumnModel &&
                        getTabularObjectColumnModel().isSingleSpanningColumnSelected())
                {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(fUngroupVariableAction);
                    fSPItemsAddedCount += 2;
                }

                if (getColumnModel() instanceof TabularObjectColumnModel &&
                        (getTabularObjectColumnModel().isCellStringSelected() || getTabularObjectColumnModel().isStringSelected()))
                {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(fConvertToCategoricalAction);
                    fSPItemsAddedCount += 2;
            }
            }
        }

        if (getSelectedRowCount() > 0 && getSelectedColumnCount() > 0)
        {
            //add "extract" to menu
            fSelectionPopupMenu.addSeparator();
            fSelectionPopupMenu.add(fExtractMenu);
            fSPItemsAddedCount += 2;
            fExtractMenu.removeAll();

            // A selection made up only of the time column cannot be extracted as rows and columns,
            // so drilldown is offered only when other columns are included.
            if (getSelectedColumnCount() > 1 || !isTimeColumnSelected) {
                fExtractMenu.add(this.fExtractAction);    //in this case, drilldown extracts specific rows/columns
            }

            fExtractMenu.add(this.fExtractDatasetVariablesAction);  //this case extracts variables (full columns)

            // A selection in the time column is not extractable as an array.
            if (getSelectedColumnCount() > 1 || !isTimeColumnSelected) {
                TabularObjectColumnModel columnModel = getTabularObjectColumnModel();
                // The min and max selection indices are view columns; their group indices give the
                // span of variables that the selection covers.
                int firstSelectedColumn = columnModel.getSelectionModel().getMinSelectionIndex();
                int firstSelectedColumnGroup = columnModel.getGroupIndex(firstSelectedColumn);
                int lastSelectedColumn = columnModel.getSelectionModel().getMaxSelectionIndex();
                int lastSelectedColumnGroup = columnModel.getGroupIndex(lastSelectedColumn);

                //currently support binding for cases when:
                //  - columns from the same group selected
                //  - columns from multiple consecutive groups selected
                if (lastSelectedColumnGroup - firstSelectedColumnGroup >= 0)
                {
                    AbstractDatasetTable.SelectionType selectionType = getSelectionType();
                    switch (selectionType)
                    {
                        case NUMERIC:
                            this.fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newnumeric"));
                            break;
                        case CHAR:
                            this.fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newchararray"));
                            break;
                        case CELL:
                            this.fExtractDatasetVariableArrayAction.setName(ArrayUtils.getResource("dataset.newcell"));
                    }

                    fExtractMenu.add(this.fExtractDatasetVariableArrayAction);
                }
            }
        }
    }

    /**
     * Display metadata fields popup below header's drop down button.
     * Populating of the fields is asynchronous whereas displaying is synchronous.
     */
    @Override
    protected MJPanel showMetadataPopup(final int column)
    {
        // The time column gets its own popup; the panel's second child is removed before it is
        // shown.
        if (column == 0)
        {
            int columnGroupIndex = getTabularObjectColumnModel().getGroupIndex(column);
            int[] columnInterval = getTabularObjectColumnModel().getGroupColumnInterval(column);
            final DatasetPopupPanel datasetPopupPanel = new DatasetPopupPanel(this, columnGroupIndex);
            datasetPopupPanel.remove(1);

            // show the dialog below the drop down arrow of the column's header
            Rectangle headerRect = getTableHeader().getHeaderRect(columnInterval[1] - 1);
            Point location = new Point(headerRect.x + headerRect.width - TabularObjectHeaderRenderer.DropDownPanel.getArrowButtonWidth(),
                    headerRect.y + headerRect.height);

            SwingUtilities.convertPointToScreen(location, getTableHeader());
            final Point screenLocation = location;

            datasetPopupPanel.setSortEnabled(getTabularObjectColumnModel().isSortEnabled(column));
            // Fields are filled asynchronously and the dialog is shown only when that finishes, so
            // the dismiss action is attached to the dialog that was actually created.
            datasetPopupPanel.populateMetadataFields(new Runnable()
            {
                @Override
                public void run()
                {
                    final MJDialog dialog = DatasetHeaderPopup.showDatasetHeaderPopup(TimeTable.this, datasetPopupPanel, screenLocation);
                    datasetPopupPanel.setDismissAction(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            dialog.dispose();
                        }
                    });
                }
            });
            return datasetPopupPanel;
        }

        return super.showMetadataPopup(column);
    }

    /**
     * Adjust the background and foreground colors of the time column after the cell renderer has run.
     *
     * @param value       the value of the cell at [row, col]
     * @param isSelected  true if cell is selected
     * @param hasFocus    true if cell has focus
     * @param row         row of the cell to render
     * @param columnIndex column of the cell to render
     * @param c    component for the cell renderer
     */
    @Override
    protected void modifyTableCellRendererComponent(Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int columnIndex,
                                                    JComponent c)
    {
        super.modifyTableCellRendererComponent(value, isSelected, hasFocus, row, columnIndex, c);

        // Only the time column is recoloured; all other cells keep the colours set by the parent
        // renderer.
        if (columnIndex != 0)
            return;

        // Check selected model's lead position and handle focus border if on Mac
        int rowLeadSelection = getSelectionModel().getLeadSelectionIndex();
        int columnLeadSelection = getColumnModel().getSelectionModel().getLeadSelectionIndex();

        c.setForeground(Color.BLACK); //default

        // A selected row whose time cell is itself not selected is shaded grey, marking the row,
        // in place of the selection colour.
        if (isRowSelected(row) && !isColumnSelected(columnIndex)) {
            c.setBackground(SELECTED_BACKGROUND_COLOR);
        }
        else if (!isRowSelected(row)) {
            c.setBackground(BACKGROUND_COLOR);
            c.setForeground(Color.BLACK);
        }
        else if (isColumnSelected(columnIndex)) {
            // First handle lead selection case
            if ((rowLeadSelection == row) && (columnLeadSelection == columnIndex)) {
                c.setForeground(fSpreadsheetColor.getLeadCellForeground());
            }
            else {
                if (hasFocus) {
                    if (PlatformInfo.isMacintosh()) {
                        // Use the inverse of the lead cell color on the Mac platform
                        Color leadCellColor = fSpreadsheetColor.getLeadCellForeground();
                        // For example, a lead colour of (0, 0, 128) gives (255, 255, 127) on the
                        // Mac.
                        c.setForeground(new Color(255 - leadCellColor.getRed(), 255 - leadCellColor.getGreen(), 255 - leadCellColor.getBlue()));
                    }
                    else {
                        // Handle case where column is selected and we have the focus
                        c.setForeground(fSpreadsheetColor.getLeadCellForeground());
                    }
                }
                else if (isRowSelected(row)) {
                    c.setForeground(Color.BLACK);
                }
                else {
                    // Handle case where column is selected with no focus
                    c.setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
                }
            }
        }
    }

    /**
     * Handle setting value for observation labels.
     */
    @Override
    public void setValueAt(Object value, int row, int col)
    {
        if (col == 0)
        {
            // Time values are edited as text; a value wrapped in single quotes, such as "'x'", is
            // stored as x.
            String vStr = ((String)value).trim();
            if (vStr.startsWith("'") && vStr.endsWith("'")) {    //handle optional quoting the value
                vStr = vStr.substring(1, vStr.length() - 1);
            }

            Object existingLabel = getValueAt(row, col);
            //do not set if no change occurred
            if (existingLabel == null && vStr.isEmpty())
                return;
            if (existingLabel == null || !existingLabel.toString().equals(vStr))
            {
                TabularObjectTableModel model = (TabularObjectTableModel) getModel();
                model.setObservationName(vStr, row);
            }
        }
        else {
            super.setValueAt(value, row, col);
        }
    }

    /**
     * Check if the cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Calendar-duration row times are read-only here; other row-time types may be edited.
        if (column == 0)  //first column in tabular widget - is editable, except for calendar durations
        {
            return ((TabularObjectColumnModel) getColumnModel()).getColumnClassType(column) !=
                            TabularObjectColumnModel.ClassType.CALENDAR_DURATION;
        }
        else
            return super.isCellEditable(row, column);
    }

    /**
     * Set cursor for column moving case.
     */
    @Override
    protected void setCursorForDrag(int fromColumn, int toColumn)
    {
        if (fromColumn == 0 && toColumn == 0)
            return;
        super.setCursorForDrag(fromColumn, toColumn);
    }

    @Override
    protected boolean startColumnMove(MouseEvent e, int viewColumn, int srcColumn, int targetColumn)
    {
        // Can't drag the first column around.
        if (viewColumn == 0) {
            return false;
        }
        return super.startColumnMove(e, viewColumn, srcColumn, targetColumn);
    }

    @Override
    protected boolean okToMoveColumn(int fromColumn, int toColumn) {
        // A move is allowed only from a data column and only to the right, so no column can end up
        // before the time column.
        return fromColumn > 0 && fromColumn < toColumn;
    }

    @Override
    protected void doColumnMove(int srcColumn, int targetColumn, int mousePos) {
        // A mouse position of 0 cancels the move, so the drag window is removed and the header is
        // redrawn without moving anything.
        if (mousePos == 0) {
            cleanupMoveWindow();
            getTableHeader().repaint();
        }
        else {
            super.doColumnMove(srcColumn, targetColumn, mousePos);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] restrictRowColumnSpecToValidRegion(int[] origSpec, int dim) {
        int[] restrictedSpec  = super.restrictRowColumnSpecToValidRegion(origSpec, dim);

        // Column indices are made relative to the data when the time column is excluded
        if (dim == 1 /*COL_IDX*/ && !this.fTimeColumnIncluded && restrictedSpec.length > 0) {
            // Copy the array without 0th column, if present.
            int[] result;
            // removeElement drops only the first 0, and the values are still sorted selection
            // indices, so each one appears once.
            if (org.apache.commons.lang.ArrayUtils.contains(restrictedSpec, 0))
                result = org.apache.commons.lang.ArrayUtils.removeElement(restrictedSpec, 0);
            else {
                // The copy keeps the decrement below from changing the parent's array.
                result = new int[restrictedSpec.length];
                System.arraycopy(restrictedSpec, 0, result, 0, restrictedSpec.length);
            }

            // Nudge all column indices down by 1
            for (int i=0; i<result.length; ++i) {
                result[i]--;
            }

            return result;
        }

        return restrictedSpec;
    }

    /**
     * Shifts the column index around the time column when it is excluded.
     */
    @Override
    protected int getColumnGroupIndex(int colIdx)
    {
        // For example, with the flag off data column 0 is looked up as view column 1, and the
        // group index found is reduced by one.
        if (!this.fTimeColumnIncluded)
            return super.getColumnGroupIndex(colIdx + 1) - 1;
        else
            return super.getColumnGroupIndex(colIdx);
    }

    @Override
    protected String getSelectionSubref(String openParen, String closeParen) {
        if (!(getColumnModel() instanceof TabularObjectColumnModel))
            return null;

        if (getSelectedRowCount() == 0 || getSelectedColumnCount() == 0)
            return null;

        int[] rowSpec = restrictRowColumnSpecToValidRegion(this.getSelectedRows(), 0 /*ROW_IDX*/);
        int[] colSpec = restrictRowColumnSpecToValidRegion(this.getSelectedColumns(), 1/*COL_IDX*/);
        // A selection that falls wholly outside the data, or only on the time column while it is
        // excluded, gives no subscript.
        if (colSpec == null || colSpec.length == 0 || rowSpec.length == 0)
            return null;


        List selectionIntervals = getSelectionIntervals(rowSpec);
        List columnIntervalsActual = getSelectionIntervals(colSpec);
        List columnIntervals = new ArrayList();
        for (Iterator intervalIter = columnIntervalsActual.iterator(); intervalIter.hasNext(); ) {
            int[] intervalInfo = (int[])intervalIter.next();
            // Column intervals are changed from column indices to variable-group indices, so
            // grouped multi-column variables are named by variable.
            int startIndex = getColumnGroupIndex(intervalInfo[0]);
            int endIndex = getColumnGroupIndex(intervalInfo[1]);
            columnIntervals.add(new int[] {startIndex, endIndex});
        }


        String resultString = "";
        if (rowSpec.length > 0 && colSpec.length > 0)
        {
            TableModel tableModel = getModel();
            int lastDataRow = -1;
            if (tableModel instanceof IDataBoundsSupplier)
                lastDataRow = ((IDataBoundsSupplier)tableModel).getLastDataRow() + 1;

            String rowString = ArrayUtils.getSelectionString(selectionIntervals, lastDataRow, columnIntervals, -1);

            // An empty subscript string means the whole variable is selected, so the bare name is
            // used.
            resultString = rowString.isEmpty() ? getVariableName() : getVariableName() + openParen + rowString + closeParen;
        }

        return resultString;
    }

    @Override
    protected void createVariableFromExpression() {
        // The flag is turned off only for the length of the parent call so its column lookups skip
        // the time column; if that call throws, the flag stays off.
        fTimeColumnIncluded = false;
        super.createVariableFromExpression();
        fTimeColumnIncluded = true;
    }

    @Override
    protected void createArrayVarFromSelection() {
        // The same short-lived exclusion applies as in createVariableFromExpression.
        fTimeColumnIncluded = false;
        super.createArrayVarFromSelection();
        fTimeColumnIncluded = true;
    }


    @Override
    protected void handleSelectionValueChanged(ListSelectionEvent lse) {
        super.handleSelectionValueChanged(lse);
        // cut is disabled when the time column is selected, unless all columns are selected
        boolean possible = isAllTabularObjectColumnsSelected();
        boolean selected = isColumnSelected(0);
        getCutAction().setEnabled(possible || !selected);
    }

    /**
     * Returns the scopes supported for the current selection or an empty list if no scope is supported.
     *
     * @return An empty list if the time column is selected in all rows, otherwise the inherited scopes.
     */
    @Override
    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection()
    {
        int[] selectedColumns = this.getSelectedColumns();
        boolean selectedRows = this.isAllTabularObjectRowsSelected();
        boolean hasTimes = (selectedColumns.length > 0 && org.apache.commons.lang.ArrayUtils.contains(selectedColumns, 0));
        // A full time-column selection across all rows has no region scope, so no region operation
        // is offered.
        if(hasTimes && selectedRows)
        {
            return new ArrayList<IRegionOpProvider.Scope>();
        }
        return super.getScopeSupportedForSelection();
    }


    @Override
    public String getVariableUnits(int colIndex) {
        // View column 1 is the first table variable, hence the shift by one to a 0-based variable
        // index.
        return getVariableUnits(getVariableName(), colIndex - 1, "VariableUnits");
    }

    @Override
    public String getVariableDescription(int colIndex) {
        return getVariableDescription(getVariableName(), colIndex - 1, "VariableDescriptions");
    }

    @Override
    protected void renameColumnToNewValue(Object newName, int columnIndex, int newColumnWidth) {
        if (!((TimeTableColHeaderRenderer)fHeaderRenderer).isCellEditing())
            return;
        // Negative indices, such as the time column's -1 after shifting, are never renamed.
        if (columnIndex < 0)
            return;
        // columnIndex counts from the data, so the view column is one higher.
        TableColumn column = this.getColumnModel().getColumn(columnIndex+1);
        if (column.getHeaderValue().equals(newName))
            return;

        String name = ((TabularObjectHeaderRenderer.NamedHeaderContent)newName).getName();
        int subRow = ((TabularObjectHeaderRenderer.NamedHeaderContent)newName).getRow();

        fDataProxy.renameColumn(getVariable(), subRow, name, (WorkspaceUndoManager)((IUndoManagerProvider)getModel()).getUndoManager());
        if (newColumnWidth != -1) {
            // Associate the new name with the desired column width.
            fColumnWidths.put(name, newColumnWidth);
        }
        // Update the underlying column model as well.
        TabularObjectHeaderRenderer.NamedHeaderContent headerInfo = (TabularObjectHeaderRenderer.NamedHeaderContent)newName;
        // The header row is stored one higher in the column model than the sub-row sent to the
        // rename.
        this.getTabularObjectColumnModel().setNamedHeaderContentForColumn(columnIndex + 1,
                new TabularObjectHeaderRenderer.NamedHeaderContent(headerInfo.getRow() + 1, headerInfo.getName()));
    }

    @Override
    protected int[] getSelectionIndices(List<TabularObjectColumnModel.VariableInfo> variableList, int i)
    {
        int[] indices = super.getSelectionIndices(variableList, i);
        int[] shiftedIndices = new int[indices.length];
        for (int j = 0; j < indices.length; j++)
        {
            // Every index is moved down one so the time column does not count as a table variable.
            shiftedIndices[j] = indices[j] - 1;
        }
        return shiftedIndices;
    }

    @Override
    protected String getVarNameExpressionForCol(TabularObjectColumnModel.VariableInfo variableInfo, int colIndex)
    {
        String varName = ArrayUtils.getVarNameExpression(variableInfo.getVarName(), getCorrectedColForGrouping(colIndex));
        // Column -1 is the time column; its subscript expression is changed to the row-times
        // property.
        if (colIndex == -1 && varName.equals("(0)"))  // row times of the Tabular Object
            varName = "Properties.RowTimes";

        return varName;
    }

    @Override
    public String getCellSubsrefString(int colIdx,
                                       int rowIdx,
                                       int actualRow,
                                       String varNameInBrowse,
                                       String openParen,
                                       String closeParen,
                                       int[] colSpec)
    {
        //subtract 1 to get the actual row for Time tables
        return super.getCellSubsrefString(colIdx, rowIdx - 1, actualRow - 1, varNameInBrowse, openParen, closeParen, colSpec);
    }
}
