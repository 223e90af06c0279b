// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import javax.swing.JTable;
import javax.swing.UIManager;

/** The colours a spreadsheet paints with, taken from its table and the look and feel. */
public class SpreadsheetColor {

    private JTable fTable;

    public SpreadsheetColor(JTable table) {
        fTable = table;
    }

    public void setBaseTable(JTable table) {
        fTable = table;
    }

    /** Colour preferences are read each time; nothing to listen to. */
    public void registerColorInterests() {
    }

    public void unregisterColorInterests() {
    }

    public Color getCellBackground(boolean selected, boolean focused) {
        return selected ? fTable.getSelectionBackground() : fTable.getBackground();
    }

    public Color getCellForeground(boolean selected, boolean focused) {
        return selected ? fTable.getSelectionForeground() : fTable.getForeground();
    }

    public Color getLeadCellForeground() {
        return fTable.getForeground();
    }

    public Color getHeaderUnselectedLine() {
        Color c = UIManager.getColor("TableHeader.background");
        return c == null ? Color.GRAY : c.darker();
    }

    public Color getHeaderSelectedForeground() {
        return fTable.getSelectionForeground();
    }

    public Color getHeaderUnselectedForeground() {
        Color c = UIManager.getColor("TableHeader.foreground");
        return c == null ? Color.BLACK : c;
    }
}
