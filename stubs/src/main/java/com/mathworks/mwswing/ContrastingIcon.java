// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class ContrastingIcon implements javax.swing.Icon {

    private final javax.swing.Icon fLight;
    private final javax.swing.Icon fDark;

    /** Paints the dark icon on a light background and the light icon on a dark one. */
    public ContrastingIcon(javax.swing.Icon lightIcon, javax.swing.Icon darkIcon) {
        fLight = lightIcon;
        fDark = darkIcon;
    }

    public javax.swing.Icon getLightIcon() {
        return fLight;
    }

    public javax.swing.Icon getDarkIcon() {
        return fDark;
    }

    protected javax.swing.Icon choose(java.awt.Component c) {
        return c != null && com.mathworks.mwswing.ColorUtils.isDark(c.getBackground()) ? fLight : fDark;
    }

    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
        javax.swing.Icon i = choose(c);
        if (i != null) i.paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return fDark != null ? fDark.getIconWidth() : 0;
    }

    public int getIconHeight() {
        return fDark != null ? fDark.getIconHeight() : 0;
    }
}
