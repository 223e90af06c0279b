// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class TableUtils {
    /** Sets each column's preferred width to its widest cell (and header, if asked) and returns the widths. */
    public static int[] autoResizeAllColumns(com.mathworks.widgets.jidesoft.grid.MWPropertyTable table, boolean includeHeader) {
        int[] widths = new int[table.getColumnCount()];
        for (int c = 0; c < widths.length; c++) {
            javax.swing.table.TableColumn column = table.getColumnModel().getColumn(c);
            if (includeHeader && table.getTableHeader() != null) {
                widths[c] = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                widths[c] = Math.max(widths[c], table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width + table.getIntercellSpacing().width);
            }
            column.setPreferredWidth(widths[c]);
        }
        return widths;
    }
}
