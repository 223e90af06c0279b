/*
 * Builds the text-field cell editor used to rename entries in a FileTable. Validation is passed to
 * the editor of the column being edited, for the entry in that row. The balloon tip is anchored
 * near the top centre of the cell being edited. Validation reads fEditor, which is assigned last
 * in the constructor, so it may run only after construction finishes.
 */
package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.TextFieldWithBalloonTip;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.border.LineBorder;

public final class FileNameEditor {

    private final TextFieldWithBalloonTip fEditorField;
    private final FileTable fTable;
    private final CloseableEditor fEditor;

    public FileNameEditor(FileTable argTable) {
        this.fTable = argTable;
        ValidatableWithHelp validatable = new ValidatableWithHelp() {
            public ValidityWithHelp getValidity(String text) {
                // With no row in edit, any text counts as valid.
                if(FileNameEditor.this.fTable.getEditingRow() == -1) {
                    return new ValidityWithHelp(Validity.VALID, null);
                } else {
                    // The value checked is the editor's current cell value, not the text argument,
                    // so the blank case also validates what the field holds.
                    String newText = FileNameEditor.this.fEditor.getCellEditorValue().toString();
                    FileSystemEntry file = FileNameEditor.this.fTable.get(FileNameEditor.this.fTable.getEditingRow());
                    GroupingTableColumn<FileSystemEntry> column = FileNameEditor.this.fTable.getActualEditingColumn();
                    return column.getEditor().validateEdit(file, newText);
                }
            }

            public ValidityWithHelp getValidityWhenBlank() {
                return this.getValidity("");
            }
        };
        this.fEditorField = new TextFieldWithBalloonTip(argTable, validatable, new ReturnRunnable<Point>() {
            @Override
            public Point run() {
                // A null anchor is returned when no cell is being edited.
                if(FileNameEditor.this.fTable.getEditingRow() == -1) {
                    return null;
                } else {
                    Rectangle bounds = FileNameEditor.this.fTable.getCellRect(FileNameEditor.this.fTable.getEditingRow(), FileNameEditor.this.fTable.getEditingColumn(), true);
                    // For example, bounds at x 100, width 200 and y 40 give a tip anchor of (200,
                    // 46).
                    return new Point((int)(bounds.getX() + bounds.getWidth()/2.0D), (int)(bounds.getY() + 6.0D));
                }
            }
        });
        this.fEditorField.setI18nComponentNameForFont(ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory"));
        this.fEditorField.getTextField().setName("Table.editor");
        this.fEditorField.getTextField().setSelectAllOnFocus(false);
        this.fEditorField.getTextField().setBorder(new LineBorder(Color.BLACK));
        // The Editor shares this text field and table, so its commit check and close act on the
        // same tip and edit state.
        this.fEditor = new Editor(this.fEditorField, this.fTable);
    }

    public CloseableEditor getEditor() {
        return this.fEditor;
    }

}
