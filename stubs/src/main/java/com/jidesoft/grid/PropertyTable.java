// Stand-in for the commercial grid library's property table (com.jidesoft.grid): a tree table of property rows whose value cells use each property's own renderer and editor.
package com.jidesoft.grid;

import java.awt.Point;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PropertyTable extends TreeTable {
    private boolean fUseTableRendererForCategoryRow;

    public PropertyTable() { }

    public PropertyTable(TableModel model) {
        super(model instanceof TreeTableModel ? (TreeTableModel<?>) model : null);
        if (!(model instanceof TreeTableModel) && model != null) setModel(model);
    }

    public PropertyTableModel<?> getPropertyTableModel() {
        return getModel() instanceof PropertyTableModel ? (PropertyTableModel<?>) getModel() : null;
    }

    private Property propertyAt(int row) {
        PropertyTableModel<?> m = getPropertyTableModel();
        return m == null ? null : m.getPropertyAt(row);
    }

    /** Category rows are drawn by the table's renderer when this is set. */
    public void setUseTableRendererForCategoryRow(boolean use) { fUseTableRendererForCategoryRow = use; }

    /**
     * The category-row flag is never read here, unlike the library, where it governs category
     * rows.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        Property p = propertyAt(row);
        if (column == 1 && p != null && !p.isCategoryRow() && p.getTableCellRenderer() != null) return p.getTableCellRenderer();
        return super.getCellRenderer(row, column);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        Property p = propertyAt(row);
        if (column == 1 && p != null && p.getCellEditor() instanceof TableCellEditor) return (TableCellEditor) p.getCellEditor();
        return super.getCellEditor(row, column);
    }

    /** The row index at the point. */
    public int originalRowAtPoint(Point point) { return rowAtPoint(point); }

    public void setSelectedProperty(Property property) { setSelectedRow(property); }

    /** Selects the shown row and scrolls to it. */
    public void setSelectedRow(Row row) {
        PropertyTableModel<?> m = getPropertyTableModel();
        int i = m == null ? -1 : m.getRowIndex(row);
        if (i >= 0) {
            setRowSelectionInterval(i, i);
            scrollRectToVisible(getCellRect(i, 0, true));
        }
    }

    public void collapseAll() {
        PropertyTableModel<?> m = getPropertyTableModel();
        if (m != null) m.collapseAll();
    }

    /** Expands each top row. */
    public void expandFirstLevel() {
        PropertyTableModel<?> m = getPropertyTableModel();
        if (m == null) return;
        for (Object r : m.getOriginalRows()) if (r instanceof ExpandableRow) ((ExpandableRow) r).setExpanded(true);
        m.refresh();
    }
}
