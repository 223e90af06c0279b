// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJToolBar extends javax.swing.JToolBar {

    public MJToolBar() {
    }

    public MJToolBar(String name) {
        super(name);
    }

    /** Gives a button the flat tool bar look. */
    public static void configureButton(MJButton button) {
        button.setFlyOverAppearance(true);
        button.setFocusable(false);
    }

    public static javax.swing.border.Border getFlyOverBorder() {
        return javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2);
    }

    /** Adds a toggle button for the action and returns it. */
    public javax.swing.JToggleButton addToggle(javax.swing.Action action) {
        javax.swing.JToggleButton button = new javax.swing.JToggleButton(action);
        if (action.getValue(javax.swing.Action.SMALL_ICON) != null) button.setHideActionText(true);
        button.setFocusable(false);
        add(button);
        return button;
    }
    public void addGap() {  }
    public void addGap(int width) {  }

    private boolean fMorePopupEnabled = true;

    /** Whether buttons that do not fit are offered in a popup; this tool bar only remembers it. */
    public void setMorePopupEnabled(boolean enabled) {
        fMorePopupEnabled = enabled;
    }

    /** The icon drawn darker, for a pressed button on the Mac. */
    public static javax.swing.Icon createMacPressedIcon(final javax.swing.Icon icon) {
        if (icon == null) return null;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.setComposite(java.awt.AlphaComposite.SrcAtop);
        g.setColor(new java.awt.Color(0, 0, 0, 64));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return new javax.swing.ImageIcon(img);
    }

    /** The border of a tool bar that stands inside another tool bar: a small empty margin. */
    public void setInsideToolbarBorder() {
        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }
}
