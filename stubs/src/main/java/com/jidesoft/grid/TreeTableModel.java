// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** The rows of a tree table: the top rows, each followed by its children when expanded. */
public abstract class TreeTableModel<R extends Row> extends AbstractTableModel {

    private List<R> fRows = new ArrayList<R>();
    private final List<Row> fVisible = new ArrayList<Row>();

    public void setOriginalRows(List<R> rows) {
        fRows = new ArrayList<R>(rows);
        refreshVisibleRows();
    }

    public List<R> getOriginalRows() {
        return fRows;
    }

    void refreshVisibleRows() {
        fVisible.clear();
        for (Row r : topRows())
            addVisible(r);
        fireTableDataChanged();
    }

    /** The rows shown at the top level. */
    List<? extends Row> topRows() {
        return fRows;
    }

    private void addVisible(Row r) {
        fVisible.add(r);
        if (r instanceof ExpandableRow && ((ExpandableRow) r).isExpanded()
                && (!(r instanceof DefaultExpandableRow) || ((DefaultExpandableRow) r).isExpandable()))
            for (Object c : ((ExpandableRow) r).getChildren())
                if (c instanceof Row) addVisible((Row) c);
    }

    public Row getRowAt(int row) {
        return row >= 0 && row < fVisible.size() ? fVisible.get(row) : null;
    }

    /** The index of the row among the shown rows, or -1. */
    public int getRowIndex(Row row) {
        return fVisible.indexOf(row);
    }

    public int getRowCount() {
        return fVisible.size();
    }

    public Object getValueAt(int row, int column) {
        return fVisible.get(row).getValueAt(column);
    }

    public boolean isCellEditable(int row, int column) {
        Row r = fVisible.get(row);
        return r instanceof DefaultExpandableRow && ((DefaultExpandableRow) r).isCellEditable(column);
    }

    public void setValueAt(Object value, int row, int column) {
        Row r = fVisible.get(row);
        if (r instanceof DefaultExpandableRow) ((DefaultExpandableRow) r).setValueAt(value, column);
        fireTableCellUpdated(row, column);
    }

    public void addRow(R row) {
        fRows.add(row);
        refreshVisibleRows();
    }

    public void addRow(int index, R row) {
        fRows.add(Math.min(Math.max(index, 0), fRows.size()), row);
        refreshVisibleRows();
    }

    /** Adds a top row at the index; the flag asks to select it in the platform's table, which this stand-in leaves to the table. */
    public void addRow(int index, R row, boolean select) {
        addRow(index, row);
    }

    /** Adds the child row under the parent row. */
    public void addRow(Row parent, Row child) {
        if (parent instanceof DefaultExpandableRow && child instanceof DefaultExpandableRow) {
            ((DefaultExpandableRow) parent).addChild((DefaultExpandableRow) child);
            refreshVisibleRows();
        }
    }

    public void addRows(List<? extends R> rows) {
        fRows.addAll(rows);
        refreshVisibleRows();
    }

    /** Removes the shown row at the index (a top row, or a child from its parent). */
    public void removeRow(int index) {
        Row r = getRowAt(index);
        if (r != null) removeRow(r);
    }

    public void removeRow(Row row) {
        if (!fRows.remove(row) && row instanceof DefaultExpandableRow) {
            DefaultExpandableRow p = ((DefaultExpandableRow) row).getParent();
            if (p != null) p.removeChild((DefaultExpandableRow) row);
        }
        refreshVisibleRows();
    }

    public void clear() {
        fRows.clear();
        refreshVisibleRows();
    }

    public void expandRow(Row row, boolean expand) {
        if (row instanceof Expandable) {
            ((Expandable) row).setExpanded(expand);
            refreshVisibleRows();
        }
    }

    public void collapseAll() {
        for (R r : fRows) collapse(r);
        refreshVisibleRows();
    }

    private static void collapse(Row r) {
        if (r instanceof DefaultExpandableRow) {
            ((DefaultExpandableRow) r).setExpanded(false);
            for (DefaultExpandableRow c : ((DefaultExpandableRow) r).children()) collapse(c);
        }
    }
}
