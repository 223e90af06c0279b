// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.border.AbstractBorder;

/** A cell border with a colour per side (top, left, bottom, right); the second colour is the default. */
public class SpreadsheetCellBorder extends AbstractBorder {

    private final Color[] fColors;

    public SpreadsheetCellBorder(Color all, Color top, Color left, Color bottom, Color right) {
        fColors = new Color[] { top != null ? top : all, left != null ? left : all,
                bottom != null ? bottom : all, right != null ? right : all };
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        Color old = g.getColor();
        if (fColors[0] != null) { g.setColor(fColors[0]); g.drawLine(x, y, x + w - 1, y); }
        if (fColors[1] != null) { g.setColor(fColors[1]); g.drawLine(x, y, x, y + h - 1); }
        if (fColors[2] != null) { g.setColor(fColors[2]); g.drawLine(x, y + h - 1, x + w - 1, y + h - 1); }
        if (fColors[3] != null) { g.setColor(fColors[3]); g.drawLine(x + w - 1, y, x + w - 1, y + h - 1); }
        g.setColor(old);
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }
}
