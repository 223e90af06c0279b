// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class IconSet implements javax.swing.Icon {

    private final javax.swing.Icon[] fIcons;

    /** Icons of one picture in several sizes, smallest first; it paints as the first. */
    public IconSet(javax.swing.Icon[] icons) {
        fIcons = icons;
    }

    public javax.swing.Icon getIcon(int index) {
        return fIcons[index];
    }

    public int getIconCount() {
        return fIcons.length;
    }

    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
        if (fIcons.length > 0 && fIcons[0] != null) fIcons[0].paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return fIcons.length > 0 && fIcons[0] != null ? fIcons[0].getIconWidth() : 0;
    }

    public int getIconHeight() {
        return fIcons.length > 0 && fIcons[0] != null ? fIcons[0].getIconHeight() : 0;
    }
    public IconSet(java.util.List<? extends javax.swing.Icon> icons) { this(icons.toArray(new javax.swing.Icon[0])); }

    public IconSet(javax.swing.Icon small, javax.swing.Icon large) {
        this(new javax.swing.Icon[] {small, large});
    }

    /** The icon of the fewest pixels. */
    public javax.swing.Icon getSmallestIcon() {
        javax.swing.Icon best = null;
        for (javax.swing.Icon i : fIcons) if (i != null && (best == null || i.getIconWidth() * i.getIconHeight() < best.getIconWidth() * best.getIconHeight())) best = i;
        return best;
    }

    /** The icon of the most pixels. */
    public javax.swing.Icon getLargestIcon() {
        javax.swing.Icon best = null;
        for (javax.swing.Icon i : fIcons) if (i != null && (best == null || i.getIconWidth() * i.getIconHeight() > best.getIconWidth() * best.getIconHeight())) best = i;
        return best;
    }
}
