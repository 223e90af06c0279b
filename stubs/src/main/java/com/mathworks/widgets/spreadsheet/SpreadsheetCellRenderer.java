// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Paints a cell's value in a numeric display format; numbers right-aligned. */
public class SpreadsheetCellRenderer extends DefaultTableCellRenderer {

    private FormatIdentifier fFormat;

    public SpreadsheetCellRenderer() {
        this(FormatIdentifier.getDefaultInstance());
    }

    public SpreadsheetCellRenderer(FormatIdentifier format) {
        fFormat = format;
    }

    public void setFormat(FormatIdentifier format) {
        fFormat = format;
    }

    public FormatIdentifier getFormat() {
        return fFormat;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
                                                   int row, int column) {
        Formatter f = (fFormat == null ? FormatIdentifier.getDefaultInstance() : fFormat).getFormatter();
        Object shown = value instanceof String ? value : f.format(value);
        super.getTableCellRendererComponent(table, shown, selected, focused, row, column);
        setHorizontalAlignment(value instanceof Number || value instanceof com.mathworks.widgets.spreadsheet.data.ComplexScalar
                ? SwingConstants.RIGHT : SwingConstants.LEFT);
        return this;
    }

    /** A colour that stands out against the label's background (for missing values). */
    public Color getContrastingColor(JLabel label) {
        Color bg = label.getBackground();
        if (bg == null)
            return Color.GRAY;
        int lum = (bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114) / 1000;
        return lum > 128 ? Color.GRAY : Color.LIGHT_GRAY;
    }
}
