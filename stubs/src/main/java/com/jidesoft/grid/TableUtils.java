// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class TableUtils {
    /** Sets each column's preferred width to its widest cell (and header, if asked) and returns the widths. */
    public static int[] autoResizeAllColumns(com.mathworks.widgets.jidesoft.grid.MWPropertyTable a0, boolean a1) {
        int[] widths = new int[a0.getColumnCount()];
        for (int c = 0; c < widths.length; c++) {
            javax.swing.table.TableColumn column = a0.getColumnModel().getColumn(c);
            if (a1 && a0.getTableHeader() != null) {
                widths[c] = a0.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(a0, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
            }
            for (int r = 0; r < a0.getRowCount(); r++) {
                widths[c] = Math.max(widths[c], a0.prepareRenderer(a0.getCellRenderer(r, c), r, c).getPreferredSize().width + a0.getIntercellSpacing().width);
            }
            column.setPreferredWidth(widths[c]);
        }
        return widths;
    }
}
