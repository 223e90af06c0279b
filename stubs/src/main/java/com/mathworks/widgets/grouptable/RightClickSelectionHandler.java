// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** A right click on an unselected row selects it (so the context menu acts on that row). */
public class RightClickSelectionHandler<T> {
    public RightClickSelectionHandler(final JTable table) {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                int row = table.rowAtPoint(e.getPoint());
                if (row < 0) {
                    table.clearSelection();
                } else if (!table.isRowSelected(row)) {
                    table.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        });
    }
}
