// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Edits a cell's value as text, shown in the editing format (full precision). */
public class SpreadsheetCellEditor extends DefaultCellEditor {

    private final FormatIdentifier fFormat;

    public SpreadsheetCellEditor(JTextField field, FormatIdentifier format) {
        super(field);
        fFormat = format;
        setClickCountToStart(2);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
        Object shown = value instanceof String || value == null ? value
                : (fFormat == null ? FormatIdentifier.getDefaultInstance() : fFormat).getFormatter().format(value);
        return super.getTableCellEditorComponent(table, shown, selected, row, column);
    }
}
