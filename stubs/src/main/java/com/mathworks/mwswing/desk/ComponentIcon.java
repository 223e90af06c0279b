// Stand-in for the platform's desk classes (com.mathworks.mwswing.desk): an icon drawn from a component, written from its callers.
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import javax.swing.Icon;

/** Pictures of a component at its preferred size, e.g. a button shown in a menu. */
public class ComponentIcon implements Icon
{
    private final Component fComponent;

    private ComponentIcon(Component component)
    {
        fComponent = component;
    }

    /** A picture of the component as it looks now, at its preferred size. */
    public static javax.swing.ImageIcon createIcon(Component component)
    {
        ComponentIcon icon = new ComponentIcon(component);
        int w = Math.max(1, icon.getIconWidth()), h = Math.max(1, icon.getIconHeight());
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        try {
            icon.paintIcon(null, g, 0, 0);
        } finally {
            g.dispose();
        }
        return new javax.swing.ImageIcon(image);
    }

    public int getIconWidth()
    {
        return fComponent.getPreferredSize().width;
    }

    public int getIconHeight()
    {
        return fComponent.getPreferredSize().height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Dimension d = fComponent.getPreferredSize();
        fComponent.setSize(d);
        Graphics g2 = g.create(x, y, d.width, d.height);
        try {
            fComponent.paint(g2);
        } finally {
            g2.dispose();
        }
    }
}
