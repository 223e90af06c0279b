// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/** Paints row and column headers: centred text on the header background, with a grid line. */
public class HeaderRenderer extends DefaultTableCellRenderer implements IHeaderRenderer {

    public HeaderRenderer(int horizontalAlignment, int leftInset, int rightInset) {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(new HeaderBorder(getPreferredGridColor()));
        setOpaque(true);
    }

    /** A header renderer for the given table's rows or columns. */
    public HeaderRenderer(int horizontalAlignment, int leftInset, JTable table) {
        this(horizontalAlignment, leftInset, 0);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
                                                   int row, int column) {
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        Color bg = UIManager.getColor("TableHeader.background");
        setBackground(selected && table != null ? table.getSelectionBackground() : (bg == null ? Color.LIGHT_GRAY : bg));
        return this;
    }

    public Color getPreferredGridColor() {
        Color c = UIManager.getColor("Table.gridColor");
        return c == null ? Color.GRAY : c;
    }

    public void cleanup() {
    }
}
