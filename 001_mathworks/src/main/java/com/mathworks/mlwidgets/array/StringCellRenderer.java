/*
 * Draws string-array cells as labels. After the base renderer draws the value, escape sequences
 * are shown according to the column's current width. Missing strings are drawn in italics in a
 * contrasting colour.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.data.StringScalar;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

class StringCellRenderer extends SpreadsheetCellRenderer 
{   
    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object  value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int rowIndex,
                                                   final int vColIndex)
    {
        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, vColIndex);
        
        // Only a non-null value on a JLabel component is adjusted; anything else is returned as
        // the base renderer made it.
        if (value != null && c instanceof JLabel)
        {
            final JLabel jLabel = (JLabel)c;
            
            final TableColumnModel colModel = table.getColumnModel();
            // vColIndex is a view index, so this is the width of the column as currently laid out.
            final int colWidth = colModel.getColumn(vColIndex).getWidth();
 
            StringClassUtils.updateLabelForStringEscapes(value, (JLabel)c, colWidth);

            // A missing StringScalar is marked only by its look: a contrasting foreground and the
            // label's font made italic.
            if (value instanceof StringScalar && ((StringScalar)value).isMissing())
            {
                jLabel.setForeground(getContrastingColor(jLabel));

                final Font labelFont = jLabel.getFont();
                jLabel.setFont(labelFont.deriveFont(Font.ITALIC));
            }
        }

        return c;
    }
}
