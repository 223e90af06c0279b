// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.JLabel;
import javax.swing.JTable;

/** Shows the full content of a table cell that does not fit, as the table's tooltip over that cell. */
public final class CellViewerUtils {

    private CellViewerUtils() {
    }

    /** What installCellViewer installed, for uninstalling. */
    public static final class Context {
        private final JTable fTable;
        private final MouseMotionAdapter fListener;

        Context(JTable table, MouseMotionAdapter listener) {
            fTable = table;
            fListener = listener;
        }

        /** The mouse event as the table sees it (the viewer shows as the table's tooltip, so it is unchanged). */
        public MouseEvent adjustMouseEvent(MouseEvent event) {
            return event;
        }

        public void uninstall() {
            fTable.removeMouseMotionListener(fListener);
            fTable.setToolTipText(null);
        }
    }

    public static Context installCellViewer(final JTable table, final DefaultTableCellViewerCustomizer customizer) {
        MouseMotionAdapter l = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                String tip = null;
                if (row >= 0 && col >= 0) {
                    TableCell cell = new TableCell(row, col);
                    try {
                        if (customizer.shouldShowCellViewer(cell)) {
                            Component c = customizer.getCellPainter(cell);
                            tip = c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(table.getValueAt(row, col));
                        }
                    } catch (RuntimeException ex) {
                        tip = null;
                    }
                }
                table.setToolTipText(tip);
            }
        };
        table.addMouseMotionListener(l);
        return new Context(table, l);
    }


}
