// Stand-in for the platform's ListColorUtils (com.mathworks.mwswing.table), written from its callers.
package com.mathworks.mwswing.table;

public class ListColorUtils {
    public static java.awt.Color getListForegroundColor(javax.swing.JTable table, boolean selected, boolean focused) { return null; }
    public static java.awt.Color getListBackgroundColor(javax.swing.JTable table, int row, boolean selected, boolean focused) { return null; }
    public static java.awt.Color getListAlternatingBackgroundColor(javax.swing.JTable table, int row, boolean selected, boolean focused) { return null; }

    /** Makes the table look like a list: no grid, whole-row selection. */
    public static void setupForList(javax.swing.JTable table) {
        table.setShowGrid(false);
        table.setIntercellSpacing(new java.awt.Dimension(0, 0));
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
    }

    /** Gives the table a renderer that draws plain list rows. */
    public static void installListRenderer(javax.swing.JTable table) {
        table.setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer());
    }
}
