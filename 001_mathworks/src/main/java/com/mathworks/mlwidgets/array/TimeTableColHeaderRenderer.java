package com.mathworks.mlwidgets.array;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import org.jetbrains.annotations.Nullable;

/**
 * Column header renderer and editor for a timetable view. Column 0 is the fixed time column, so it
 * shows no index and cannot be edited.
 */
public class TimeTableColHeaderRenderer extends TabularObjectHeaderRenderer
{
    TimeTableColHeaderRenderer(@Nullable JTable table, Alignment alignment)
    {
        super(table, alignment);
    }


    private boolean fCellEditing = false;

    /**
     * Sets the value of the current rendering cell.
     * @param table  The JTable that asks the renderer to draw.
     * @param value  The value of the cell to be rendered.  Either a NamedHeaderContent or a value whose string form
     * is an integer index.
     * @param isSelected  true if the cell is to be rendered with the selection highlighted; false otherwise
     * @param hasFocus  if true, render cell appropriately.
     * @param row  the row index of the cell being drawn. When drawing the header, the value of row is -1
     * @param column  the column index of the cell being drawn
     * @return JComponent
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, final Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        // Draws against the table given at construction when there is one, so selection and fonts
        // follow that table rather than the caller.
        JTable displayTable = table;
        if (fTable != null) {
            displayTable = fTable;
        }
        setLabelState(displayTable.isColumnSelected(column));
        // The drop-down arrow appears only on named data columns, never on the time column.
        showArrow(fDropArrowColumn == column && (value instanceof NamedHeaderContent) && column != 0);
        if (fPanel instanceof DropDownPanel) {
            ((DropDownPanel)fPanel).showHover(fHoverColumn == column);
        }

        if (value instanceof NamedHeaderContent) {
            final NamedHeaderContent namedValue = (NamedHeaderContent)value;
            if (column == 0) {
                fLabel.setText(" ");
            } else {
                // The displayed index is one less than the stored row, so the first data column
                // after time reads as 1 when getRow returns 2.
                fLabel.setText(Integer.toString(namedValue.getRow() - 1));
            }
            fNameTextField.setText(namedValue.getName());
        } else {
            // Non-named values must have an integer string form; anything else throws
            // NumberFormatException here.
            int intval = Integer.parseInt(value.toString());
            fLabel.setText(Integer.toString(intval - 1));
            fNameTextField.setText("");
        }
        fPanel.revalidate();
        return fPanel;
    }

    /**
     * Calls super.editColumnHeaderCellAt(JTable, int) for every column except the first
     * @param table JTable - the table to check
     * @param col int - the column in focus
     * @return boolean - true if edit is successfully started
     */
    @Override
    boolean editColumnHeaderCellAt(JTable table, int col)
    {
        // The flag is set before the column check, so an edit refused for column 0 still reports
        // isCellEditing as true until editing stops or is cancelled.
        fCellEditing = true;
        return (col != 0 && super.editColumnHeaderCellAt(table, col));
    }

    @Override
    public void fireEditingStopped()
    {
        // Clear the flag after the superclass has notified listeners, so they still see editing in
        // progress.
        super.fireEditingStopped();
        fCellEditing = false;
    }

    @Override
    public void cancelCellEditing()
    {
        super.cancelCellEditing();
        fCellEditing = false;
    }

    public boolean isCellEditing() {
        return fCellEditing;
    }

    /**
     * Get Editor component for the given value and column
     * @param table JTable - the table to check
     * @param value Object - the value in the column
     * @param isSelected boolean
     * @param row int - the selected row
     * @param column int - the selected column
     * @return Component - the editor component or null if value is not a NamedHeaderContent type
     */
    @Override
    public Component getTableCellEditorComponent(@Nullable JTable table, final Object value, boolean isSelected, int row, int column)
    {
        if (value instanceof NamedHeaderContent) {

            fNameEditField.setText(((NamedHeaderContent)value).getName());
            fNameEditField.setName("NameEditField" + Integer.toString(column));
            // Uses fTable directly, so this needs a table given at construction even though the
            // parameter may be null.
            Font theFont = fTable.getFont();
            fNameEditField.setFont(theFont);
            // Shows the same shifted index as the renderer so the editor label matches the header.
            fEditorLabel.setText(Integer.toString(((NamedHeaderContent)value).getRow() - 1));
            fEditorLabel.setFont(theFont);
            fEditorPanel.revalidate();
            fEditorPanel.repaint();
            fNameEditField.selectAll();

            return fEditorPanel;
        }
        return null;
    }

}
