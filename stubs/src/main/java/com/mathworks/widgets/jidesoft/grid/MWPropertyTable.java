// Stand-in for the platform's grid classes (com.mathworks.widgets.jidesoft.grid), written from their callers.
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;

public class MWPropertyTable extends com.jidesoft.grid.PropertyTable {
    public void setPaintMarginBackground(boolean paint) {  }
    public MWPropertyTable() { }
    public MWPropertyTable(javax.swing.table.TableModel model) { super(model); }
    protected javax.swing.table.TableCellRenderer createPropertyCellRenderer() { return null; }

    /**
     * Draws a category row in bold on a shaded background and indents a property row by its depth,
     * with an arrow before the name of a row that has child rows.
     */
    public class JideCategoryRenderer extends javax.swing.table.DefaultTableCellRenderer {
        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            PropertyTableModel<?> m = getPropertyTableModel();
            Property p = m == null ? null : m.getPropertyAt(row);
            if (column == 0 && p != null && p.hasChildren()) value = (p.isExpanded() ? "\u25BE " : "\u25B8 ") + value;
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            boolean category = p != null && p.isCategoryRow();
            setFont(category ? table.getFont().deriveFont(java.awt.Font.BOLD) : table.getFont());
            if (category && !isSelected) setBackground(javax.swing.UIManager.getColor("Panel.background"));
            else if (!isSelected) setBackground(table.getBackground());
            int level = p == null || column != 0 ? 0 : p.getLevel();
            setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2 + level * getIndent(), 0, 0));
            return this;
        }
    }
}
