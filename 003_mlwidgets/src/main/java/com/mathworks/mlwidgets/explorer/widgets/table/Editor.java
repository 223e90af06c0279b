/*
 * Cell editor for a FileTable, built on a text field that has a balloon tip. While a row is being
 * edited, it commits only if the field's validity is VALID or WARNING. Closing it hides the tip
 * and clears the table's edit state.
 */
package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.TextFieldWithBalloonTip;
import com.mathworks.widgets.grouptable.CloseableEditor;

import javax.swing.DefaultCellEditor;

public final class Editor extends DefaultCellEditor implements CloseableEditor {
    private final TextFieldWithBalloonTip fEditorField;
    private final FileTable fTable;

    public Editor(TextFieldWithBalloonTip textField, FileTable table) {
        super(textField.getTextField());
        this.fEditorField = textField;
        this.fTable = table;
    }

    @Override
    public boolean stopCellEditing() {
        // With no row in edit there is nothing to validate, so the plain commit runs.
        if(this.fTable.getEditingRow() == -1) {
            return super.stopCellEditing();
        } else {
            // The && short-circuits, so an INVALID state returns false without calling super, and
            // the editor stays open.
            return (this.fEditorField.getTextField().getValidity() == Validity.VALID ||
                    this.fEditorField.getTextField().getValidity() == Validity.WARNING) &&
                    super.stopCellEditing();
        }
    }

    public void close() {
        this.fEditorField.getTip().hide();
        this.fTable.clearEdit();
    }
}
