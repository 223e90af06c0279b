// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.color;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/** A colour for some cells of a table (null for the others), e.g. the cells that brushing marks. */
public class ColorTableModel {

    private final Map<Long, Color> fColors = new HashMap<Long, Color>();

    public void setColorAt(Color color, int row, int column) {
        fColors.put(((long) row << 32) | (column & 0xffffffffL), color);
    }

    public Color getColorAt(int row, int column) {
        return fColors.get(((long) row << 32) | (column & 0xffffffffL));
    }
}
