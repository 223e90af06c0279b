// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.color;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Several colour layers over one table: the colours of all layers at a cell. */
public class ColorArrayTableModel {

    private final List<ColorTableModel> fModels = new CopyOnWriteArrayList<ColorTableModel>();

    public void addColorTableModel(ColorTableModel model) {
        fModels.add(model);
    }

    public void removeColorTableModel(ColorTableModel model) {
        fModels.remove(model);
    }

    public void clearModels() {
        fModels.clear();
    }

    /** The non-null colours of the layers at a cell, in layer order. */
    public Color[] getColorsAt(int row, int column) {
        List<Color> colors = new java.util.ArrayList<Color>();
        for (ColorTableModel m : fModels) {
            Color c = m.getColorAt(row, column);
            if (c != null)
                colors.add(c);
        }
        return colors.toArray(new Color[colors.size()]);
    }
}
