// Stand-in for the platform's toolstrip icons (com.mathworks.toolstrip.plaf), written from its callers.
package com.mathworks.toolstrip.plaf;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/** The toolstrip's own icons: the check mark of a chosen popup list item. */
public enum ToolstripIcons {
    CHECKBOX_CHECKED_POPUPLIST;

    private ImageIcon fIcon;

    /** A 16x16 check mark. */
    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics g = img.getGraphics();
            g.setColor(java.awt.Color.DARK_GRAY);
            g.drawLine(3, 8, 6, 11);
            g.drawLine(6, 11, 12, 4);
            g.dispose();
            fIcon = new ImageIcon(img);
        }
        return fIcon;
    }
}
