// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** The rows of a tree table: the top rows, each followed by its children when expanded. */
public abstract class TreeTableModel<R extends DefaultExpandableRow> extends AbstractTableModel {

    private List<R> fRows = new ArrayList<R>();
    private final List<DefaultExpandableRow> fVisible = new ArrayList<DefaultExpandableRow>();

    public void setOriginalRows(List<R> rows) {
        fRows = new ArrayList<R>(rows);
        refreshVisibleRows();
    }

    public List<R> getOriginalRows() {
        return fRows;
    }

    void refreshVisibleRows() {
        fVisible.clear();
        for (R r : fRows)
            addVisible(r);
        fireTableDataChanged();
    }

    private void addVisible(DefaultExpandableRow r) {
        fVisible.add(r);
        if (r.isExpanded())
            for (DefaultExpandableRow c : r.getChildren())
                addVisible(c);
    }

    public DefaultExpandableRow getRowAt(int row) {
        return fVisible.get(row);
    }

    public int getRowCount() {
        return fVisible.size();
    }

    public Object getValueAt(int row, int column) {
        return fVisible.get(row).getValueAt(column);
    }

    public boolean isCellEditable(int row, int column) {
        return fVisible.get(row).isCellEditable(column);
    }

    public void setValueAt(Object value, int row, int column) {
        fVisible.get(row).setValueAt(value, column);
        fireTableCellUpdated(row, column);
    }
}
