/*
 * Spreadsheet cell editor for date and time cells that right-aligns the text field it returns. It
 * attaches a DatetimeEditingKeyListener only when that field has no key listeners yet.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;

public class DatetimeCellEditor extends SpreadsheetCellEditor {

    public DatetimeCellEditor(final FormatIdentifier formatIdentifier) {
        // Uses a new MJTextField as the editing component.
        super(new MJTextField(), formatIdentifier);
    }

    public DatetimeCellEditor(final JTextField textField, final FormatIdentifier identifier) {
        super(textField, identifier);
    }
    
    @Override
    public Component getTableCellEditorComponent(final JTable table,
            final Object value, final boolean isSelected, final int row, final int column) {
        final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Only text fields are adjusted; any other editor component is returned unchanged.
        if (comp instanceof JTextField) {
            ((JTextField)comp).setHorizontalAlignment(MJTextField.RIGHT);
            // only add a listener if the editor is new
            if (comp.getKeyListeners().length == 0) {
                // The editor component is returned again for each edit, so checking the listener
                // count stops a new listener being added every time. Any existing key listener, of
                // any kind, prevents the add.
                comp.addKeyListener(new DatetimeEditingKeyListener());
            }
        }
        return comp;
    }

}
