package com.mathworks.mlwidgets.importtool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * This class handles all header-related mouse events.
 */
public class SpreadsheetHeaderMouseAdapter extends HeaderMouseAdapter {

    protected SpreadsheetTableHeaderRenderer fHeaderRenderer;
    protected JTableHeader fTableHeader;
    /**
     * Column of the previous BUTTON1 click; -1 until one lands on a column. A second click on the
     * same column is what starts name editing.
     */
    private int fLastColumnHeaderClick = -1;

    /**
     * Width in pixels, measured from each header cell edge, where the pointer shows the resize
     * cursor.
     */
    private static int RESIZE_REGION_SIZE = 2;

    private static final Cursor fResizeCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
    private static final Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor fTextCursor = new Cursor(Cursor.TEXT_CURSOR);

    /**
     * Column under the last BUTTON1 press, or -1. The release only acts when it lands on this same
     * column, and is reset to -1 after every release.
     */
    private int fMouseDownColumn = -1;


    /**
     * CTOR
     *
     * @param tableHeader JTableHeader
     * @param renderer TableHeaderRenderer
     */
    public SpreadsheetHeaderMouseAdapter(JTableHeader tableHeader,
                                         SpreadsheetTableHeaderRenderer renderer) {
        super(tableHeader, renderer);
        fHeaderRenderer = renderer;
        fTableHeader = tableHeader;
    }


    /**
     * If visible and mouse hits the target type drop down, bring up
     * the target type list.
     *
     * @param e MouseEvent
     */
    public void mouseReleased(final MouseEvent e) {

        // Stop cell editing
        if (fHeaderRenderer.isHeaderEditing()) {
            // Editing is stopped before the base class handles the release, so a pending header
            // name edit is committed first.
            fHeaderRenderer.fireEditingStopped();
        }

        // stop table editing
        if (fTableHeader.getTable().isEditing() && fTableHeader.getTable().getCellEditor() != null) {
            // A table cell edit is cancelled here, while a press stops it and keeps its value.
            fTableHeader.getTable().getCellEditor().cancelCellEditing();
        }

        // Run any overloaded behavior
        super.mouseReleased(e);

        // Get clicked column
        Point point = e.getPoint();
        int column = fTableHeader.columnAtPoint(point);

        // A release outside any column still leaves fMouseDownColumn set, because this return
        // comes before it is reset.
        if (column < 0) {
            return;
        }
        @SuppressWarnings("unused") Rectangle cellRect = fTableHeader.getHeaderRect(column);

        // get the worksheet table (if possible)
        WorksheetTable worksheetTable = null;
        if (fTableHeader.getTable() instanceof WorksheetTable) {
            worksheetTable = (WorksheetTable)fTableHeader.getTable();
        }

        // If the click was not on the same column as the mouse down then don't show popup.
        if (column == fMouseDownColumn) {
            // Get drop down bounds
            Rectangle dropDownRect =
                    fHeaderRenderer.getTargetTypeDropDownBounds(column, fTableHeader
                                    .getTable().getColumnModel().getColumn(column).getHeaderValue());
            // Offset by the column's position
            if (worksheetTable != null) {
                // The drop-down bounds are relative to the column, but the point is relative to
                // the header, so the column origin is added. Without a WorksheetTable no offset is
                // applied.
                Point tableColumnPoint = worksheetTable.getColumnPoint(column);
                dropDownRect.x += tableColumnPoint.x;
                dropDownRect.y += tableColumnPoint.y;
            }
            // A release inside the drop-down opens the target type list for this column, and a
            // release elsewhere in the same column closes it.
            if (dropDownRect.contains(point)) {
                if (fTableHeader.getDefaultRenderer() instanceof SpreadsheetTableHeaderRenderer) {
                    ((SpreadsheetTableHeaderRenderer)(fTableHeader.getDefaultRenderer()))
                            .showListItemPopup(column);
                }
            } else {
                if (fTableHeader.getDefaultRenderer() instanceof SpreadsheetTableHeaderRenderer) {
                    ((SpreadsheetTableHeaderRenderer)(fTableHeader.getDefaultRenderer()))
                            .hideListItemPopup();
                }
            }
        }

        // Clear mouse down column
        fMouseDownColumn = -1;
    }


    /**
     * Capture target drop down click on mouse press
     *
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e) {

        // Stop any editing
        fHeaderRenderer.fireEditingStopped();

        // else stop any table editor
        if (fTableHeader.getTable().isEditing() && fTableHeader.getTable().getCellEditor() != null) {
            fTableHeader.getTable().getCellEditor().stopCellEditing();
        }

        // Run any overloaded behavior
        super.mousePressed(e);

        // Get clicked column
        Point point = e.getPoint();


        // if it is a button 1 click then get the column
        if (e.getButton() == MouseEvent.BUTTON1) {
            // Only BUTTON1 presses record a column, so other buttons keep the value from before,
            // which is -1 after any release.
            fMouseDownColumn = fTableHeader.columnAtPoint(point);
        }
    }


    /**
     * Update header tooltips and track and repaint header cells.
     *
     * @param e MouseEvent
     */
    public void mouseMoved(MouseEvent e) {
        // Kept so that, when the hover column changes, both the new cell and the previous one are
        // repainted.
        int previousColumn = fHeaderRenderer.getHoverColumn();
        Point point = e.getPoint();

        int column = fTableHeader.columnAtPoint(point);
        if (column >= 0) {

            // Get the header, if it is a SpreadsheetImportDataHeader set the tooltip
            Object headerValue =
                    fTableHeader.getTable().getColumnModel().getColumn(column).getHeaderValue();
            // Tooltips are only set for spreadsheet data headers, so other header values keep
            // whatever tooltip was last set.
            if (headerValue instanceof SpreadsheetTableHeaderRenderer.SpreadsheetImportDataHeader) {

                // See if it should be warned, if so then construct the tooltip
                boolean showWarn = ((WorksheetTable)fTableHeader.getTable())
                        .showColumnHeaderVariableWarning(column);
                String warnTooltip = null;
                if (showWarn) {
                    // Get the icon's bounding box relative to the header
                    int[] varWarnIconPos = fHeaderRenderer.calculateWarningIconHorizontalPosition(
                            fTableHeader.getColumnModel().getColumn(column).getWidth(),
                            ((VariableHeaderRenderer.ImportDataHeader)headerValue).getName());

                    // if the x location of the mouse is over the var warning icon
                    if ((point.x - fTableHeader.getHeaderRect(column).x >= varWarnIconPos[0])
                            && (point.x - fTableHeader.getHeaderRect(column).x <= varWarnIconPos[1])) {
                        warnTooltip = ImportToolUtils.getResourceString("variablewarn.tooltip");
                    }
                }

                // Even if the mouse isn't over the var warning icon, give the generic tooltip
                if (warnTooltip == null) {
                    // This fallback names the column and its target type, for example "Var1
                    // [<label>:<target>]".
                    SpreadsheetTableHeaderRenderer.SpreadsheetImportDataHeader importHeader =
                            (SpreadsheetTableHeaderRenderer.SpreadsheetImportDataHeader)headerValue;

                    String targetHoverText = "";
                    targetHoverText = ImportToolUtils.getResourceString("targettype.targettype");
                    final String targetTypeName = importHeader.getColumnTarget().toString();
                    warnTooltip = importHeader.getName() + " [" + targetHoverText + ":"
                            + targetTypeName + "]";
                }
                // set the tooltip
                fTableHeader.setToolTipText(warnTooltip);
            }

            // Also track list item hover on drop down rectangle from header
            fHeaderRenderer.setTargetTypeHoverColumn(-1);
            Rectangle dropDownRect =
                    fHeaderRenderer.getTargetTypeDropDownBounds(column, headerValue);
            // This cast assumes the table is a WorksheetTable; any other table throws
            // ClassCastException here. Only x is offset, unlike mouseReleased, which also adds y.
            dropDownRect.x += ((WorksheetTable)fTableHeader.getTable()).getColumnPoint(column).x;
            if (dropDownRect.contains(point)) {
                // The drop-down tooltip replaces the column tooltip set above.
                fHeaderRenderer.setTargetTypeHoverColumn(column);
                String tip = ImportToolUtils.getResourceString("targettype.tooltip");
                fTableHeader.setToolTipText(tip);
            }
        } else {
            fHeaderRenderer.setTargetTypeHoverColumn(-1);
        }

        // Get cell rectangle,relative to header
        if (column >= 0) {
            Rectangle cellRect = fTableHeader.getHeaderRect(column);
            // Condition cursor based on containment
            Rectangle editRect =
                    fHeaderRenderer.getVarNameEditorBounds(column, fTableHeader.getTable()
                                    .getColumnModel().getColumn(column).getHeaderValue());
            // Check to contain both left and right
            if (editRect.contains(new Point(point.x - cellRect.x + 5, point.y - cellRect.y))
                    && editRect.contains(new Point(point.x - cellRect.x - 5, point.y - cellRect.y))) {
                fTableHeader.setCursor(fTextCursor);
                // Add column tooltip
                String tip =
                  ImportToolUtils.getResourceString("variablename.editcolumn.tooltip");
                fTableHeader.setToolTipText(tip);
                // Check to contain boundaries for resize
            } else if ((((point.x - cellRect.x) <= RESIZE_REGION_SIZE) && (column > 0))
                    || ((point.x - cellRect.x) >= cellRect.width - RESIZE_REGION_SIZE)) {
                fTableHeader.setCursor(fResizeCursor);
                // Set default pointer cursor
            } else {
                fTableHeader.setCursor(fDefaultCursor);
            }
            // If cursor not contained in editable rectangle then don't show list
            // drop down hover
            if (!editRect.contains(new Point(point.x - cellRect.x, point.y - cellRect.y))) {
                // Hover is tracked only inside the editable name area, so moving anywhere else in
                // the header clears it.
                column = -1;
            }
        } else {
            fTableHeader.setCursor(fDefaultCursor);
        }

        // If hover column hasn't changed then return immediately
        if (column == previousColumn) {
            return;
        }

        // Else update hover column
        fHeaderRenderer.setHoverColumn(column);
        // When column is -1, getHeaderRect returns an empty rectangle, so that repaint draws
        // nothing.
        Rectangle hoverRect = fTableHeader.getHeaderRect(column);

        // Repaint hover column
        fTableHeader.repaint(hoverRect);
        Rectangle previousRect = fTableHeader.getHeaderRect(previousColumn);

        // Repaint previous hover column
        fTableHeader.repaint(previousRect);
    }


    /**
     * Clear tracked hover column.
     */
    public void mouseExited(MouseEvent e) {
        fTableHeader.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        fHeaderRenderer.setTargetTypeHoverColumn(-1);
        // The cursor is cleared to null so the header falls back to its parent's cursor; the
        // default cursor set just before is overwritten.
        fTableHeader.setCursor(null);

        // Update renderer
        fHeaderRenderer.setHoverColumn(-1);
        fHeaderRenderer.setTargetTypeHoverColumn(-1);

        // Get hover column, if not hovering then return immediately
        int column = fHeaderRenderer.getHoverColumn();
        if (column < 0) {
            return;
        }

        // Get column rectangle, and repaint
        Rectangle cellRect = fTableHeader.getHeaderRect(column);

        // Repaint header rectangle
        fTableHeader.repaint(cellRect);
    }


    /**
     * Start editing the column header when an editable point of the same
     * column is clicked a second time.
     *
     * @param e MouseEvent
     */
    public void mouseClicked(MouseEvent e) {

        if (e.isPopupTrigger() || (e.getButton() != MouseEvent.BUTTON1)) {
            return;
        }

        // Get point clicked, relative to header
        Point point = e.getPoint();

        int column = fTableHeader.columnAtPoint(point);
        if (column < 0) {
            return;
        }

        // Get column rectangle, relative to header
        Rectangle cellRect = fTableHeader.getHeaderRect(column);

        @SuppressWarnings("unused")
        Object editor = null;
        if (fTableHeader.getTable() instanceof WorksheetTable) {
            WorksheetTable worksheetTable = (WorksheetTable)fTableHeader.getTable();
        }

        // The point is made relative to the cell, because isEditableAtPoint takes coordinates
        // within the header cell.
        point.x -= cellRect.x;
        point.y -= cellRect.y;

        // Check for same column and editable point
        if ((column == fLastColumnHeaderClick)
                && fHeaderRenderer.isEditableAtPoint(point, column, fTableHeader.getTable()
                        .getColumnModel().getColumn(column).getHeaderValue())) {

            // Hide the target type list if shown
            if (fTableHeader.getDefaultRenderer() instanceof SpreadsheetTableHeaderRenderer) {
                ((SpreadsheetTableHeaderRenderer)(fTableHeader.getDefaultRenderer()))
                        .hideListItemPopup();
            }

            // Initiate editing
            fHeaderRenderer.editColumnHeaderCellAt(fTableHeader.getTable(), column);
        }
        // Updated on every BUTTON1 click that hits a column, so clicks alternating between columns
        // never start editing.
        fLastColumnHeaderClick = column;
    }
}
