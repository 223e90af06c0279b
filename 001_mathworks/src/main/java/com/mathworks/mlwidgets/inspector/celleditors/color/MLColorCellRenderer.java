/*
 * Draws a color cell using the same combo box as the editor, but with no arrow button and no
 * border, so the shown value looks like the edited one. For each cell it puts the value into its
 * converter context, takes the table's colors and font, and selects the value. It returns itself,
 * so one instance serves each cell it is asked to paint.
 */
package com.mathworks.mlwidgets.inspector.celleditors.color;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Specialize renderer to customize combo box
 */
@SuppressWarnings("serial")
public class MLColorCellRenderer extends MLColorComboBox implements TableCellRenderer {

    public MLColorCellRenderer() {
        super();
        setBorder(BorderFactory.createEmptyBorder());
        setButtonVisible(false);        
    }

    public Component getTableCellRendererComponent(final JTable jTble, final Object object, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // The context is created once; after that only its user object changes per cell, so the
        // converter can see whether the current value is a StyledColor.
        if (getConverterContext() == null)
            setConverterContext(new ConverterContext(ConverterContext.DEFAULT_CONTEXT.getName()));
        getConverterContext().setUserObject(object);
        installColorFontAndBorder(jTble, isSelected, hasFocus, row, column);
        setSelectedItem(object, false);
        return this;
    }

    /**
     * Selected cells use the table's selection colors and others use the table's own colors. A
     * focused, unselected, editable cell then takes the look-and-feel focus colors where those are
     * defined. Every branch sets an empty border, so focus never adds one, and a null table leaves
     * everything unchanged.
     */
    protected void installColorFontAndBorder(final JTable table, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (table != null) {
            /** Install the proper foreground and background */
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            setFont(table.getFont());

            /** Install the focus border */
            if (hasFocus) {
                setBorder(javax.swing.BorderFactory.createEmptyBorder());

                if (!isSelected && table.isCellEditable(row, column)) {
                    Color col;
                    col = UIDefaultsLookup.getColor("Table.focusCellForeground");
                    if (col != null) {
                        super.setForeground(col);
                    }
                    col = UIDefaultsLookup.getColor("Table.focusCellBackground");
                    if (col != null) {
                        super.setBackground(col);
                    }
                }
            }
            else {
                setBorder(javax.swing.BorderFactory.createEmptyBorder());
            }
        }
    }
}
