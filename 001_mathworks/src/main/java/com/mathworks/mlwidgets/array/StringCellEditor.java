package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.recordlist.StringEditingKeyListener;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.data.StringScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * Text-field editor for string cells. It shows the value with escapes updated for editing and
 * keeps the end of a long truncated value in view.
 */
class StringCellEditor extends SpreadsheetCellEditor
{
    StringCellEditor(final FormatIdentifier formatIdentifier)
    {
        super(new MJTextField(), formatIdentifier);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int rowIndex,
                                                 final int vColIndex)
    {
        final Component component = super.getTableCellEditorComponent(table, value, isSelected, rowIndex, vColIndex);

        // Only an MJTextField is updated. Any other editor component is returned unchanged.
        if (value != null && component instanceof MJTextField)
        {
            updateStringCellEditorComponent((JTextComponent)component, value);
        }
        return component;
    }

    /** Updates the text field to remove escape sequences, and to scroll to end if the text is truncated
      */
    public static void updateStringCellEditorComponent(final JTextComponent jTextComponent, final Object value)
    {
        if (value != null)
        {
            if (value instanceof StringScalar && ((StringScalar)value).isMissing())
            {
                // Don't escape or leave trailing spaces for undefined values when editing.
                jTextComponent.setText(""); //NOI18N
            }
            else
            {
                final String updatedStr = StringClassUtils.updateStringEscapesForEditor(value);
                jTextComponent.setText(updatedStr);
                moveToTextFieldEndIfTruncated(jTextComponent, updatedStr);
            }

            //add key listener for backslash insertion
            if (jTextComponent.getKeyListeners().length == 0)
            {
                jTextComponent.addKeyListener(new StringEditingKeyListener());
            }

        }
    }

    // Moves the caret to the end of the text when the text has been truncated.
    public static void moveToTextFieldEndIfTruncated(final JTextComponent jTextComponent, final String text)
    {
        if (isTextTruncated(text))
        {
            moveToTextFieldEnd(jTextComponent, text);
        }
    }

    /**
     * text must be the text just set in the field, since the caret is placed at its length.
     */
    public static void moveToTextFieldEnd(final JTextComponent jTextComponent, final String text)
    {
        jTextComponent.setCaretPosition(text.length());

        // The listener is added only when the field has no caret listeners. It casts its source to
        // MJTextField, so the component must be one.
        if (jTextComponent.getCaretListeners().length == 0)
        {
            jTextComponent.addCaretListener(new CaretListener()
            {
                @Override
                public void caretUpdate(CaretEvent evt)
                {
                    // Moves the caret to the end once, then removes itself so
                    // later caret movement is left to the user.
                    final MJTextField jTextField = (MJTextField)evt.getSource();
                    jTextField.setCaretPosition(jTextField.getText().length());
                    jTextField.removeCaretListener(this);
                }
            });
        }
    }

    /**
     * All three conditions must hold. A 20000-character text without "..." does not count as
     * truncated.
     */
    private static boolean isTextTruncated(final String text)
    {
        return text.length() > 10000
                &&
                text.contains("...")
                &&
                ( text.endsWith(">") || text.endsWith(">\"") );
    }
}
