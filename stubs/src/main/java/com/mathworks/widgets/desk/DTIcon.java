// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

public class DTIcon {
    public static com.mathworks.widgets.desk.DTIcon TILE = new DTIcon();
    /** The "show actions" arrow of a client's title bar. */
    public static final DTIcon SHOW_ACTIONS = new DTIcon();

    private javax.swing.Icon fIcon;

    /** A blank placeholder picture (16x16), with a light and a dark form. */
    public synchronized javax.swing.Icon getIcon() {
        if (fIcon == null) {
            javax.swing.Icon blank = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
            fIcon = new com.mathworks.mwswing.ContrastingIcon(blank, blank);
        }
        return fIcon;
    }
}
