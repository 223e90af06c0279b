/*
 * Presents a list of colors as a one-column table whose every cell can be edited, reading from and
 * writing straight into that list, and paints its rows in alternating background colors. The
 * constructor keeps the given list itself rather than a copy, so setValueAt changes the caller's
 * list in place, and the row count follows that list's current size. Column lookups index
 * Columns.values(), so that enum's constants set the column count, names and classes.
 */
package com.mathworks.mlwidgets.inspector.colorarrayeditor;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.mathworks.util.DebugUtils;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * <p>TableModel for {@link Color} arrays.</p>
 */
final class ColorArrayTableModel extends AbstractTableModel implements StyleModel {

    private final Color BACKGROUND1 = UIManager.getColor("Table.background");
    // Extremely light yellow/gold color.
    private final Color BACKGROUND2 = new Color(253, 253, 244);

    /**
     * One style object is reused: getCellStyleAt changes its background and returns it on every
     * call, so a caller that holds on to it sees the background from the latest call.
     */
    private final CellStyle cellStyle = new CellStyle();

    private final List<Color> colors;

    enum Columns {

        /**
         * The only constant, so the table has exactly one column, titled with this name.
         */
        COLOR("Color");

        /**
         * The name of the column represented by an element set to this value.
         */
        private final String name;

        private Columns(String name) {
            assert name != null;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    ColorArrayTableModel(final List<Color> theColors) {
        if (theColors == null) {
            throw new IllegalArgumentException("Argument colors must not be null");
        }
        colors = theColors;
    }

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public String getColumnName(final int column) {
        // There is no range check here, so an index outside the enum throws
        // ArrayIndexOutOfBoundsException.
        final Columns columns = Columns.values()[column];
        return columns.toString();
    }

    @Override
    public int getRowCount() {
        return colors.size();
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        assert column >= 0 && column < Columns.values().length : "Column index=" + column;
        final Columns columns = Columns.values()[column];
        final Class<?> theClass;
        switch (columns) {
            case COLOR:
                theClass = Color.class;
                break;
            default:
                throw new AssertionError("Column class unknown: " + column);
        }
        return theClass;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return true;
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        assert colors != null && row >= 0 && row < colors.size() : "Row index=" + row;
        assert column >= 0 && column < Columns.values().length : "Column index=" + column;
        final Columns columns = Columns.values()[column];
        final Color color = colors.get(row);
        assert color != null;
        final Object value;
        switch (columns) {
            case COLOR:
                value = color;
                break;
            default:
                assert DebugUtils.warning("Unknown value for column: " + columns);
                value = "";
                break;
        }
        return value;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        // A row or column of -1 means there is no cell, so the call is dropped before the asserts
        // below would fail on it.
        if (row == -1 || column == -1) {
            return;
        }
        assert colors != null && row >= 0 && row < colors.size() : "Row index=" + row;
        assert column >= 0 && column < Columns.values().length : "Column index=" + column;
        final Columns columns = Columns.values()[column];
        switch (columns) {
            case COLOR:
                // A value that is not a Color throws ClassCastException. A null is stored as is,
                // and the later assert in getValueAt fails on it when assertions are enabled.
                final Color color = (Color) value;
                colors.set(row, color);
                break;
            default:
                assert DebugUtils.warning("Invalid column: " + columns);
                break;
        }
    }

    @Override
    public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
        // The column is ignored. For example, row 0 gets the table's default background, row 1 the
        // pale tint, row 2 the default again, and so on.
        if ((rowIndex % 2) == 0) {
            cellStyle.setBackground(BACKGROUND1);
        } else {
            cellStyle.setBackground(BACKGROUND2);
        }
        return cellStyle;
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }
}
