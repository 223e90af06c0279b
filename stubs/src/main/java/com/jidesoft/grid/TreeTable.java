// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;

/** A table of expandable rows: a double click on a row with children expands or collapses it. */
public class TreeTable extends JTable {
    private final java.util.List<javax.swing.event.TreeExpansionListener> fExpansionListeners = new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.TreeExpansionListener>();
    private TableColumnWidthKeeper fWidthKeeper;
    private int fIndent = 10;
    private boolean fExpandIconVisible = true;
    private boolean fShowTreeLines = true;
    private boolean fShowsRootHandles = true;
    private boolean fExpandAllAllowed = true;
    private boolean fSelectRowWhenToggling;
    private int fExpandableColumn;

    public TreeTable() {
        this(null);
    }

    public TreeTable(final TreeTableModel<?> model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0) {
                    Row r = getRowAt(row);
                    if (r instanceof Expandable && ((Expandable) r).hasChildren()) expandRow(row, !((Expandable) r).isExpanded());
                }
            }
        });
    }

    private TreeTableModel<?> treeModel() {
        return getModel() instanceof TreeTableModel ? (TreeTableModel<?>) getModel() : null;
    }

    /** The row shown at the index, or null. */
    public Row getRowAt(int row) {
        TreeTableModel<?> m = treeModel();
        return m == null ? null : m.getRowAt(row);
    }

    /** Expands or collapses the row at the index; the expansion listeners hear of it. */
    public void expandRow(int row, boolean expand) {
        TreeTableModel<?> m = treeModel();
        Row r = getRowAt(row);
        if (m == null || !(r instanceof Expandable)) return;
        m.expandRow(r, expand);
        javax.swing.event.TreeExpansionEvent e = new javax.swing.event.TreeExpansionEvent(this, new javax.swing.tree.TreePath(r));
        for (javax.swing.event.TreeExpansionListener l : fExpansionListeners) {
            if (expand) l.treeExpanded(e);
            else l.treeCollapsed(e);
        }
        if (fSelectRowWhenToggling) setRowSelectionInterval(row, row);
    }

    public void addTreeExpansionListener(javax.swing.event.TreeExpansionListener l) {
        fExpansionListeners.add(l);
    }

    public void removeTreeExpansionListener(javax.swing.event.TreeExpansionListener l) {
        fExpansionListeners.remove(l);
    }

    /** Sets each row's height to what its tallest cell needs. */
    public void calculateRowHeights() {
        for (int row = 0; row < getRowCount(); row++) {
            int h = getRowHeight();
            for (int col = 0; col < getColumnCount(); col++) {
                java.awt.Component c = prepareRenderer(getCellRenderer(row, col), row, col);
                h = Math.max(h, c.getPreferredSize().height);
            }
            if (h != getRowHeight(row)) setRowHeight(row, h);
        }
    }

    public TableColumnWidthKeeper getTableColumnWidthKeeper() {
        return fWidthKeeper;
    }

    /**
     * Only stored in this stub; the library's table uses the keeper to save and restore column
     * widths when its rows change.
     */
    public void setTableColumnWidthKeeper(TableColumnWidthKeeper keeper) {
        fWidthKeeper = keeper;
    }

    /**
     * In this stub, setIndent and the setters below it only store their values and change nothing
     * that is shown, unlike the library's tree table, which uses them to indent child rows and to
     * draw expand icons, tree lines and root handles.
     */
    public void setIndent(int indent) {
        fIndent = indent;
    }

    public int getIndent() {
        return fIndent;
    }

    public void setExpandIconVisible(boolean visible) {
        fExpandIconVisible = visible;
    }

    public void setShowTreeLines(boolean show) {
        fShowTreeLines = show;
    }

    public void setShowsRootHandles(boolean show) {
        fShowsRootHandles = show;
    }

    public void setExpandAllAllowed(boolean allowed) {
        fExpandAllAllowed = allowed;
    }

    public void setSelectRowWhenToggling(boolean select) {
        fSelectRowWhenToggling = select;
    }

    public void setExpandableColumn(int column) {
        fExpandableColumn = column;
    }
}
