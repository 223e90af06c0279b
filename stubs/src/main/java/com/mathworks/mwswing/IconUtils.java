// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconUtils {
    private IconUtils() {
    }

    /** The icon drawn on a transparent image of its size. */
    public static BufferedImage paint(Icon icon) {
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    /** The icon drawn at the given opacity (percent), for items shown as unavailable. */
    public static Icon createGhostedIcon(Icon icon, float percent) {
        BufferedImage source = paint(icon);
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(100f, percent)) / 100f));
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return new ImageIcon(image);
    }

    /** The icon with every visible pixel in the given colour (its shape kept). */
    public static Icon changeIconColor(Icon icon, Color color) {
        BufferedImage image = paint(icon);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int alpha = image.getRGB(x, y) >>> 24;
                image.setRGB(x, y, (alpha << 24) | (color.getRGB() & 0xFFFFFF));
            }
        }
        return new ImageIcon(image);
    }

    /** The base icon with the badge drawn over it at (x, y), scaled to width x height. */
    public static javax.swing.ImageIcon createBadgedIcon(javax.swing.ImageIcon base, javax.swing.ImageIcon badge, int x, int y, int width, int height) {
        int w = Math.max(base == null ? 1 : base.getIconWidth(), 1);
        int h = Math.max(base == null ? 1 : base.getIconHeight(), 1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (base != null) g.drawImage(base.getImage(), 0, 0, null);
        if (badge != null) g.drawImage(badge.getImage(), x, y, width, height, null);
        g.dispose();
        return new javax.swing.ImageIcon(image);
    }

    /** The base icon with the badge drawn over it at (x, y) in its own size. */
    public static javax.swing.ImageIcon createBadgedIcon(javax.swing.ImageIcon base, javax.swing.ImageIcon badge, int x, int y) {
        return createBadgedIcon(base, badge, x, y, badge == null ? 0 : badge.getIconWidth(), badge == null ? 0 : badge.getIconHeight());
    }
}
