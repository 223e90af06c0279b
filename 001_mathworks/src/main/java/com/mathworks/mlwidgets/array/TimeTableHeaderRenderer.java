/*
 * Renders the row header cells of a timetable view, and draws selected rows in the spreadsheet's
 * selected-cell colors while the local time flag is set. A SpreadsheetColor is created and
 * registered on the first render. Cleanup unregisters it, after which the next render creates a
 * new one. Selection is read from the renderer's own table when one was given, and otherwise from
 * the table passed in.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.SpreadsheetColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;

import org.jetbrains.annotations.Nullable;

public class TimeTableHeaderRenderer extends TabularObjectHeaderRenderer {

    /**
     * Decides whether selected rows get spreadsheet selection colors during rendering; changed
     * only through timeSelected.
     */
    private boolean fLocalPlotTime = true; // Default to Time Local
    private SpreadsheetColor fSpreadsheetColor = null;

    TimeTableHeaderRenderer(@Nullable JTable table, Alignment alignment)
    {
        super(table, alignment, true, false, BorderLayout.EAST);
        // Gives header cells ten pixels of empty space on the right and none on the other sides.
        fRowBorder =  BorderFactory.createEmptyBorder(0, 0, 0, 10);
        fNameEditField.addKeyListener(new DatetimeEditingKeyListener());
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column)
    {
        JTable displayTable = table;
        if (fTable != null) {
            displayTable = fTable;
        }
        // Row selection, not the passed isSelected flag, decides highlighting, and it is forwarded
        // to the superclass in that flag's place.
        boolean selected = displayTable.isRowSelected(row);
        // Must run before the color lookups below, which dereference fSpreadsheetColor.
        initSpreadsheetColor(displayTable);
        super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);

        if (value instanceof NamedHeaderContent && displayTable.isRowSelected(row)) {
            if (fLocalPlotTime) {
                Color selectedTimeBackground = fSpreadsheetColor.getCellBackground(
                        selected, false);
                Color selectedTimeForeground = fSpreadsheetColor.getCellForeground(
                        selected, false);
                // When painting for print on a Macintosh and PlatformInfo.isVersion17 holds, both
                // colors are masked with a constant before being applied; otherwise they are
                // applied as returned.
                if (table.isPaintingForPrint() && PlatformInfo.isMacintosh() &&
                        PlatformInfo.isVersion17()) {
                    fNameTextField.setForeground(
                            new Color(selectedTimeForeground.getRGB() & 0xFEFFFFFF, true));
                    fLabel.setForeground(
                            new Color(selectedTimeForeground.getRGB() & 0xFEFFFFFF, true));

                    fNameTextField.setBackground(
                            new Color(selectedTimeBackground.getRGB() & 0xFEFFFFFF, true));
                    fLabel.setBackground(
                            new Color(selectedTimeBackground.getRGB() & 0xFEFFFFFF, true));
                } else {
                    fNameTextField.setForeground(selectedTimeForeground);
                    fLabel.setForeground(selectedTimeForeground);

                    fNameTextField.setBackground(selectedTimeBackground);
                    fLabel.setBackground(selectedTimeBackground);
                }
            }
        }

        return fPanel;
    }

    private void initSpreadsheetColor(JTable jTable) {
        // Only the first table seen is bound; later calls keep the existing instance.
        if(fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(jTable);
            fSpreadsheetColor.registerColorInterests();
        }

    }

    private void cleanupSpreadsheetColor() {

        if(fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        // Nulled so that a later render creates and registers a fresh instance.
        fSpreadsheetColor = null;

    }

    @Override
    public void cleanup() {
        // Call super first
        super.cleanup();

        cleanupSpreadsheetColor();

    }


    public void timeSelected(boolean localSelected) {
        fLocalPlotTime = localSelected;
    }

    public boolean isTimeSelected() {
        return fLocalPlotTime;
    }

}
