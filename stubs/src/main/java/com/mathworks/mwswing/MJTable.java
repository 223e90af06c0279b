// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTable extends javax.swing.JTable {

    public MJTable() {
    }

    public MJTable(javax.swing.table.TableModel model) {
        super(model);
    }
    public boolean shouldShowCellViewer(com.mathworks.mwswing.TableCell cell) { return false; }

    private boolean fRightSelection;
    private boolean fCellViewer;
    private boolean fDragHandling;
    private boolean fSelectionReflectsFocus = true;

    /** A right click selects the row under it too. */
    public void setRightSelectionEnabled(boolean enabled) {
        fRightSelection = enabled;
    }

    public boolean isRightSelectionEnabled() {
        return fRightSelection;
    }

    /** A truncated cell shows its whole text in a tip. */
    public void setCellViewerEnabled(boolean enabled) {
        fCellViewer = enabled;
    }

    public String getToolTipText(java.awt.event.MouseEvent e) {
        if (fCellViewer) {
            int row = rowAtPoint(e.getPoint()), col = columnAtPoint(e.getPoint());
            if (row >= 0 && col >= 0) {
                Object v = getValueAt(row, col);
                java.awt.Component c = prepareRenderer(getCellRenderer(row, col), row, col);
                if (v != null && c.getPreferredSize().width > getCellRect(row, col, false).width) return v.toString();
            }
        }
        return super.getToolTipText(e);
    }

    /** Whether the table starts drags (its drag gesture handling is its own when off). */
    public void enableDragHandling(boolean enabled) {
        fDragHandling = enabled;
        if (!java.awt.GraphicsEnvironment.isHeadless()) setDragEnabled(enabled);
    }

    public void setSelectionAppearanceReflectsFocus(boolean reflects) {
        fSelectionReflectsFocus = reflects;
    }

    public void useFocusedSelectionColors() {
        setSelectionBackground(javax.swing.UIManager.getColor("Table.selectionBackground"));
        setSelectionForeground(javax.swing.UIManager.getColor("Table.selectionForeground"));
    }

    public void useUnfocusedSelectionColors() {
        if (!fSelectionReflectsFocus) return;
        setSelectionBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(this));
        setSelectionForeground(ColorUtils.getUnfocusedSelectionForegroundColor(this));
    }

    private com.mathworks.mwswing.table.AccessibleTextProvider fAccessibleTextProvider;

    public void setAccessibleTextProvider(com.mathworks.mwswing.table.AccessibleTextProvider provider) {
        fAccessibleTextProvider = provider;
    }

    /** The text of the cell for screen readers: the provider's, else the cell's value. */
    public String getAccessibleText(int row, int column) {
        if (fAccessibleTextProvider != null) return fAccessibleTextProvider.getAccessibleText(row, column);
        Object v = getValueAt(row, column);
        return v == null ? "" : v.toString();
    }
    protected java.awt.Dimension getCellViewerOffset(com.mathworks.mwswing.TableCell cell) { return new java.awt.Dimension(0, 0); }
    protected java.awt.Component getCellPainter(com.mathworks.mwswing.TableCell cell) { return getCellRenderer(cell.getRow(), cell.getColumn()).getTableCellRendererComponent(this, getValueAt(cell.getRow(), cell.getColumn()), false, false, cell.getRow(), cell.getColumn()); }

    /** Whether moving the selection scrolls the table sideways too (kept as a client property). */
    public void setHorizontalAutoScrollEnabled(boolean enabled) {
        putClientProperty("MJTable.horizontalAutoScroll", enabled);
    }
}
