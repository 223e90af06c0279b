// Stand-in for the commercial styled table (com.jidesoft.grid), built on Swing's JTable, written from its callers.
package com.jidesoft.grid;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** A JTable that paints each cell with the colours its model's CellStyle gives (StyleModel). */
public class CellStyleTable extends JTable {
    public CellStyleTable(TableModel model) {
        super(model);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (getModel() instanceof StyleModel && ((StyleModel) getModel()).isCellStyleOn() && !isCellSelected(row, column)) {
            CellStyle style = ((StyleModel) getModel()).getCellStyleAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
            c.setBackground(style != null && style.getBackground() != null ? style.getBackground() : getBackground());
            c.setForeground(style != null && style.getForeground() != null ? style.getForeground() : getForeground());
        }
        return c;
    }
}
