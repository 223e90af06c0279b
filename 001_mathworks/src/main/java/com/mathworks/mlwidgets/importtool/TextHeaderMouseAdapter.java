/*
 * Handles mouse presses and releases on the text table's header. A press first ends any header
 * name edit or cell edit, then remembers the column under a left-button press. A release on that
 * same column asks the renderer for that column's drop-down bounds. It then opens the data type
 * list if the point lies inside them, and closes the list otherwise.
 */
package com.mathworks.mlwidgets.importtool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Mouse handling of the text import table's header: a click on a column's data type drop-down
 * opens its list of data types; a click elsewhere closes it.
 */
class TextHeaderMouseAdapter extends HeaderMouseAdapter {
    private final TextTableHeaderRenderer fTextHeaderRenderer;
    private final JTableHeader fHeader;
    /**
     * Column of the last left-button press; -1 when there is none. It is reset on every release,
     * so a release after a right-button press is ignored.
     */
    private int fMouseDownColumn = -1;

    TextHeaderMouseAdapter(JTableHeader tableHeader, TextTableHeaderRenderer renderer) {
        super(tableHeader, renderer);
        fHeader = tableHeader;
        fTextHeaderRenderer = renderer;
    }

    public void mousePressed(MouseEvent e) {
        if (fTextHeaderRenderer.isHeaderEditing()) {
            fTextHeaderRenderer.fireEditingStopped();
        }
        // Ends a cell edit in the table body as well, so its value is committed before the header
        // changes.
        if (fHeader.getTable().isEditing() && fHeader.getTable().getCellEditor() != null) {
            fHeader.getTable().getCellEditor().stopCellEditing();
        }
        super.mousePressed(e);
        if (e.getButton() == MouseEvent.BUTTON1) {
            fMouseDownColumn = fHeader.columnAtPoint(e.getPoint());
        }
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        Point point = e.getPoint();
        int column = fHeader.columnAtPoint(point);
        // Acts only when the press and the release fall on the same valid column, so a drag across
        // columns opens nothing.
        if (column >= 0 && column == fMouseDownColumn) {
            Rectangle dropDown = fTextHeaderRenderer.getRulerDropDownBounds(column,
                    fHeader.getTable().getColumnModel().getColumn(column).getHeaderValue());
            // The target type comes from the ImportTable. For any other table the click only
            // closes the list.
            if (dropDown.contains(point) && fHeader.getTable() instanceof ImportTable) {
                fTextHeaderRenderer.showListItemPopup(column, ((ImportTable) fHeader.getTable()).getTargetType());
            } else {
                fTextHeaderRenderer.hideListItemPopup();
            }
        }
        fMouseDownColumn = -1;
    }
}
