/*
 * Serves one shared cell style to the property table, colored from the background and text color
 * preferences. The constructor reads the starting colors and registers for changes to both. On a
 * change, prefChanged reads the new color right away but stores it on the Swing event thread, then
 * fires a data change so the table repaints every cell.
 */
package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.grid.StyleModel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Color;

import javax.swing.SwingUtilities;

class InspectorPropertyTableModel extends PropertyTableModel
        implements StyleModel, PrefListener {

    private Color backgroundColor;
    private Color foregroundColor;

    /**
     * One CellStyle instance serves every cell, and getCellStyleAt overwrites its colors on each
     * call.
     */
    private final CellStyle cellStyle;

    InspectorPropertyTableModel() {
        cellStyle = new CellStyle();
        backgroundColor = Prefs.getColorPref("BackgroundColor", Color.WHITE);
        foregroundColor = Prefs.getColorPref("TextColor", Color.BLACK);
        ColorPrefs.addColorListener("ColorsBackground", this);
        ColorPrefs.addColorListener("ColorsText", this);
    }

    @Override
    public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
        cellStyle.setBackground(backgroundColor);
        cellStyle.setForeground(foregroundColor);
        return cellStyle;
    }

    @Override
    public boolean isCellStyleOn() {
        // Returning true makes the table ask getCellStyleAt for the style of each cell.
        return true;
    }

    @Override
    public void prefChanged(PrefEvent preferenceEvent) {
        if (preferenceEvent.getEventType() == 1)
        {
            System.out.println(preferenceEvent.getPrefKey());
            String prefKey = preferenceEvent.getPrefKey();
            if ("ColorsBackground".equals(prefKey)) {
                final Color color = ColorPrefs.getBackgroundColor();
                System.out.println(color);
                // The field is set on the event thread, where painting reads it through
                // getCellStyleAt. The data-change event then makes every cell repaint with the new
                // color.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        backgroundColor = color;
                        fireTableDataChanged();
                    }
                });
            }
            else if ("ColorsText".equals(prefKey)) {
                final Color color = ColorPrefs.getTextColor();
                System.out.println(color);
                // Same hand-off as for the background: the new text color is stored on the event
                // thread, then the table repaints.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        foregroundColor = color;
                        fireTableDataChanged();
                    }
                });
            }
        }
    }
}
