// Stand-in for the platform's toolstrip look and feel (com.mathworks.toolstrip.plaf), written from its callers.
package com.mathworks.toolstrip.plaf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

/** Drawing helpers of the toolstrip's look. */
public final class LAFUtil {

    /** The width of the drop-down triangle of a button. */
    public static final int TRIANGLE_WIDTH = 7;

    private LAFUtil() {
    }

    /** Paints the dark drop-down triangle (pointing down) with its top left corner at x, y. */
    public static void paintDarkTriangle(Graphics2D g, int x, int y) {
        Color old = g.getColor();
        g.setColor(Color.DARK_GRAY);
        g.fillPolygon(new Polygon(new int[] { x, x + TRIANGLE_WIDTH, x + TRIANGLE_WIDTH / 2 },
                                  new int[] { y, y, y + (TRIANGLE_WIDTH + 1) / 2 }, 3));
        g.setColor(old);
    }

    /** The grey version of a button's icon, shown while the button is disabled. */
    public static javax.swing.Icon getDisabledIcon(javax.swing.JComponent component, javax.swing.ImageIcon icon) {
        return icon == null ? null : new javax.swing.ImageIcon(javax.swing.GrayFilter.createDisabledImage(icon.getImage()));
    }

    /** The rectangle moved from screen coordinates into the window's. */
    public static java.awt.Rectangle convertRectangleFromScreen(java.awt.Rectangle r, java.awt.Window window) {
        java.awt.Point p = r.getLocation();
        javax.swing.SwingUtilities.convertPointFromScreen(p, window);
        return new java.awt.Rectangle(p, r.getSize());
    }
}
