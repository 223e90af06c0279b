/*
 * Drives the mouse behavior of an import table's column header: cursor shape, tooltips, hover
 * highlighting and click-to-edit of variable names. A left press records its column. The matching
 * release forgets the pending click when the pointer lands outside the editable area. A click arms
 * editing on the first click in a column and opens the header editor on a second click in the same
 * column inside the editable area. The renderer holds the hover column and header editing state
 * that these handlers share with painting. Presses and releases also end header and cell editing.
 */
package com.mathworks.mlwidgets.importtool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import com.mathworks.mlwidgets.importtool.VariableHeaderRenderer.ImportDataHeader;

/**
 * 
 * Mouse behavior for table column header in ImportTable
 */
class HeaderMouseAdapter extends MouseAdapter {
    private VariableHeaderRenderer fHeaderRenderer;
    private JTableHeader fTableHeader;
    /**
     * Column of the last left click, or -1 when there is none; a later click on this same column
     * may open the name editor.
     */
    private int fLastColumnHeaderClick = -1;
    /**
     * Width in pixels at each header cell edge where the resize cursor is shown.
     */
    private static int RESIZE_REGION_SIZE = 2;
    private static final Cursor fResizeCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
    private static final Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor fTextCursor = new Cursor(Cursor.TEXT_CURSOR);
    /**
     * Column under the last left-button press, reset to -1 on every release; other buttons leave
     * it unchanged.
     */
    private int fMouseDownColumn = -1;

    public HeaderMouseAdapter(JTableHeader tableHeader, VariableHeaderRenderer headerRenderer) {
        fHeaderRenderer = headerRenderer;
        fTableHeader = tableHeader;
    }

    public void mouseReleased(MouseEvent e) {
        if (fHeaderRenderer.isHeaderEditing()) {
            fHeaderRenderer.fireEditingStopped();
        }

        // On release a pending cell edit is cancelled, whereas a press commits it through
        // stopCellEditing.
        if (fTableHeader.getTable().isEditing()) {
            if (fTableHeader.getTable().getCellEditor() != null) {
                fTableHeader.getTable().getCellEditor().cancelCellEditing();
            }
        }

        Point mouseUpPoint = e.getPoint();
        int col = fTableHeader.columnAtPoint(mouseUpPoint);
        if (col < 0) {
            return;
        }
        Rectangle colBounds = fTableHeader.getHeaderRect(col);

        // Only a press and release in the same column can forget the last click, and only when the
        // release falls outside the editable area, so the next click there counts as a first
        // click.
        if (col == fMouseDownColumn) {
            TableColumn tableColumn = fTableHeader.getTable().getColumnModel().getColumn(col);
            Object colValue = tableColumn.getHeaderValue();
            // Converts to coordinates relative to the header cell, the same form mouseClicked
            // passes to isEditableAtPoint.
            Point cellPoint = new Point(mouseUpPoint.x - colBounds.x, mouseUpPoint.y - colBounds.y);
            boolean mouseInVarHeaderBoundary = fHeaderRenderer.isEditableAtPoint(cellPoint, col, colValue);
            if (!mouseInVarHeaderBoundary) {
                fLastColumnHeaderClick = -1;
            }
        }
        fMouseDownColumn = -1;
    }

    public void mousePressed(MouseEvent e) {
        fHeaderRenderer.fireEditingStopped();
        if (fTableHeader.getTable().isEditing()) {
            if (fTableHeader.getTable().getCellEditor() != null) {
                fTableHeader.getTable().getCellEditor().stopCellEditing();
            }
        }

        super.mousePressed(e);

        Point p = e.getPoint();
        // Only the left button is recorded, so the release check compares left presses with their
        // releases.
        if (e.getButton() == MouseEvent.BUTTON1) {
            fMouseDownColumn = fTableHeader.columnAtPoint(p);
        }
    }

    public void mouseMoved(MouseEvent e) {
        // have to remove this header from previous and repaint
        int oldHoverColumn = fHeaderRenderer.getHoverColumn();
        Point p = e.getPoint();
        int col = fTableHeader.columnAtPoint(p);
        if (col >= 0) {
            TableColumn tableColumn = fTableHeader.getTable().getColumnModel().getColumn(col);
            Object colValue = tableColumn.getHeaderValue();
            if (colValue instanceof ImportDataHeader) {
                String toolTipText = null;
                boolean showWarn = ((ImportTable)fTableHeader.getTable()).showColumnHeaderVariableWarning(col);
                if (showWarn) {
                    // The returned pair is the warning icon's start and end x offset inside the
                    // cell, both inclusive; with the header at x=100 and a pair of {40, 56}, a
                    // pointer at x=150 sits at offset 50 and gets the warning tooltip.
                    int[] warn = fHeaderRenderer.calculateWarningIconHorizontalPosition(fTableHeader.getColumnModel().getColumn(col).getWidth(), ((ImportDataHeader)colValue).getName());
                    if (p.x - fTableHeader.getHeaderRect(col).x >= warn[0] && p.x-fTableHeader.getHeaderRect(col).x <= warn[1] ) {
                        toolTipText = ImportToolUtils.getResourceString("variablewarn.tooltip");
                    }
                }
                // Outside the icon, or with no warning, the tooltip falls back to the variable
                // name.
                if (toolTipText == null) {
                    toolTipText = ((ImportDataHeader)colValue).getName();
                }
                fTableHeader.setToolTipText(toolTipText);
            }
        }
        if (col >= 0) {
            Rectangle colBounds = fTableHeader.getHeaderRect(col);
            TableColumn tableColumn = fTableHeader.getTable().getColumnModel().getColumn(col);
            Object colValue = tableColumn.getHeaderValue();
            Rectangle varNameRect = fHeaderRenderer.getVarNameEditorBounds(col, colValue);
            // text cursor inside the name editor, resize cursor at the edges
            boolean doubleClick = varNameRect.contains(new Point(p.x - colBounds.x + 5, p.y
                    - colBounds.y))
                    && varNameRect.contains(new Point(p.x - colBounds.x - 5, p.y - colBounds.y));
            // The text cursor needs points 5 pixels to both sides to lie inside the name editor
            // bounds, so it is not shown within 5 pixels of that editor's edges.
            if (doubleClick) {
                fTableHeader.setCursor(fTextCursor);
            } else if (((p.x - colBounds.x <= RESIZE_REGION_SIZE) && (col > 0))
                    || (p.x - colBounds.x >= colBounds.width - RESIZE_REGION_SIZE)) {
                // Reached within 2 pixels of the right edge, or of the left edge for any column
                // but the first; for a width of 80 that is offsets 78 to 80.
                fTableHeader.setCursor(fResizeCursor);
            } else {
                fTableHeader.setCursor(fDefaultCursor);
            }
            // highlight header mouseover only over column name
            if (!varNameRect.contains(new Point(p.x - colBounds.x, p.y - colBounds.y))) {
                // The pointer is over a column but outside its name area, so the hover is cleared
                // rather than set.
                col = -1;
            }
        } else {
            fTableHeader.setCursor(fDefaultCursor);
        }

        // An unchanged hover needs no repaint.
        if (col == oldHoverColumn) {
            return;
        }
        // else hovering over a column, and different from previous
        // paint hovering
        fHeaderRenderer.setHoverColumn(col);
        // Both header rectangles are repainted, so the new hover column draws its highlight and
        // the old one drops it.
        Rectangle rc = fTableHeader.getHeaderRect(col);
        fTableHeader.repaint(rc);
        // remove for the old column
        rc = fTableHeader.getHeaderRect(oldHoverColumn);
        fTableHeader.repaint(rc);
    }

    public void mouseExited(MouseEvent e) {
        fTableHeader.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // remove any previous hover
        int oldHoverColumn = fHeaderRenderer.getHoverColumn();
        // With no hover column set, only the cursor reset above is needed.
        if (oldHoverColumn < 0) {
            return;
        }
        // repaint that column
        Rectangle rc = fTableHeader.getHeaderRect(oldHoverColumn);
        // cursor reset 
        fTableHeader.setCursor(null);
        // Clearing the hover before repainting makes the old column draw without its highlight.
        fHeaderRenderer.setHoverColumn(-1);
        fTableHeader.repaint(rc);
    }

    // handle single click in column header to activate editing
    public void mouseClicked(MouseEvent e) {
        // ignore popup triggers and non-left clicks
        if (e.isPopupTrigger() || (e.getButton() != MouseEvent.BUTTON1)) { return; }
        Point clickPoint = e.getPoint();
        int col = fTableHeader.columnAtPoint(clickPoint);
        if (col < 0) {
            return;
        }
        Rectangle colBounds = fTableHeader.getHeaderRect(col);
        // Makes the point relative to the header cell, which isEditableAtPoint expects.
        clickPoint.x = clickPoint.x - colBounds.x;
        clickPoint.y = clickPoint.y - colBounds.y;

        // check if diff col, or not on that column's editor field
        if (!(col == fLastColumnHeaderClick)) {
            // A click on a different column only records it, so editing starts no earlier than the
            // second click.
            fLastColumnHeaderClick = col;
        } else {
            // same item  and clicked on editor field
            // edit it
            TableColumn tableColumn = fTableHeader.getTable().getColumnModel().getColumn(col);
            Object colValue = tableColumn.getHeaderValue();
            // On a repeat click outside the editable area the column stays recorded, so a later
            // click inside it can still start editing.
            boolean mouseInVarHeaderBoundary = fHeaderRenderer.isEditableAtPoint(clickPoint, col, colValue);
            if (mouseInVarHeaderBoundary) {
                fHeaderRenderer.editColumnHeaderCellAt(fTableHeader.getTable(), col);
                return;
            }
        }
        fLastColumnHeaderClick = col;
        return;
    }
}
