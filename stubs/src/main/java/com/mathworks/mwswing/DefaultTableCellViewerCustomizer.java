// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import javax.swing.JTable;

/**
 * Decides for a table when a cell's full content is shown in a viewer above the cell (when it
 * does not fit the cell), and what the viewer paints (the cell's renderer).
 */
public class DefaultTableCellViewerCustomizer {
    private final JTable fTable;

    public DefaultTableCellViewerCustomizer(JTable table) {
        fTable = table;
    }

    public Component getCellPainter(TableCell cell) {
        return fTable.prepareRenderer(fTable.getCellRenderer(cell.getRow(), cell.getColumn()), cell.getRow(), cell.getColumn());
    }

    public Dimension getCellViewerOffset(TableCell cell) {
        return new Dimension(0, 0);
    }

    public boolean shouldShowCellViewer(TableCell cell) {
        Component c = getCellPainter(cell);
        return c.getPreferredSize().width > fTable.getCellRect(cell.getRow(), cell.getColumn(), false).width;
    }
}
