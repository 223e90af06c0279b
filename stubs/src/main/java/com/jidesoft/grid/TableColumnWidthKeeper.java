// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

/** Saves and restores the widths of a table's columns. */
public interface TableColumnWidthKeeper {
    Object saveTableColumnWidth(javax.swing.JTable table);

    void restoreTableColumnWidth(javax.swing.JTable table, Object saved);
}
