// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJScrollPane;
import java.awt.Dimension;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** Scrolls a spreadsheet table, with a row header of row numbers (1, 2, ...). */
public class SpreadsheetScrollPane extends MJScrollPane {

    private final JTable fRowHeader;
    private int fRequiredWidth;

    public SpreadsheetScrollPane() {
        this(new SpreadsheetTable());
    }

    public SpreadsheetScrollPane(JTable table) {
        super(table);
        fRowHeader = new JTable(new HeaderTableModel(table));
        fRowHeader.setDefaultRenderer(Object.class, new HeaderRenderer(0, 2, 2));
        fRowHeader.setRowHeight(table.getRowHeight());
        fRowHeader.setFocusable(false);
        fRowHeader.setPreferredScrollableViewportSize(new Dimension(40, 0));
        setRowHeaderView(fRowHeader);
    }

    public JTable getRowHeaderTable() {
        return fRowHeader;
    }

    public void setRowHeaderTableModel(TableModel model) {
        fRowHeader.setModel(model);
    }

    /** Stops following the table's model. */
    public void cleanup() {
        if (fRowHeader.getModel() instanceof HeaderTableModel)
            ((HeaderTableModel) fRowHeader.getModel()).cleanup();
    }

    /** Forgets the width the row headers needed. */
    public void clearPreviousRequiredWidth() {
        fRequiredWidth = 0;
    }

    /** Widens the row headers to at least the given width. */
    public void resizeRowHeadersToRequiredWidth(int width) {
        if (width > fRequiredWidth) {
            fRequiredWidth = width;
            fRowHeader.setPreferredScrollableViewportSize(new Dimension(width, 0));
            revalidate();
        }
    }

    /** The row header's model: one row per table row, labelled with its number. */
    public static class HeaderTableModel extends AbstractTableModel implements TableModelListener {
        protected final JTable iMainTable;

        public HeaderTableModel(JTable table) {
            iMainTable = table;
            table.getModel().addTableModelListener(this);
        }

        public int getRowCount() {
            return iMainTable.getRowCount();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int column) {
            return Integer.toString(row + 1);
        }

        public void tableChanged(TableModelEvent e) {
            fireTableDataChanged();
        }

        /** The label that is widest in the given metrics, for sizing the row header. */
        public Object getLongestValue(java.awt.FontMetrics metrics) {
            Object longest = "";
            int w = -1;
            for (int r = 0; r < getRowCount(); r++) {
                Object v = getValueAt(r, 0);
                int vw = metrics.stringWidth(String.valueOf(v));
                if (vw > w) {
                    w = vw;
                    longest = v;
                }
            }
            return longest;
        }

        public void cleanup() {
            iMainTable.getModel().removeTableModelListener(this);
        }
    }
}
