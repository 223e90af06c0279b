// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class ColorUtils {

    public static java.awt.Color mixColors(java.awt.Color a, java.awt.Color b, float weightOfA) {
        float w = weightOfA;
        return new java.awt.Color(Math.round(a.getRed() * w + b.getRed() * (1 - w)), Math.round(a.getGreen() * w + b.getGreen() * (1 - w)),
                Math.round(a.getBlue() * w + b.getBlue() * (1 - w)));
    }

    public static boolean isDark(java.awt.Color c) {
        return (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) < 128;
    }

    public static java.awt.Color brighter(java.awt.Color c, double factor) {
        return new java.awt.Color(255 - (int) ((255 - c.getRed()) * factor), 255 - (int) ((255 - c.getGreen()) * factor), 255 - (int) ((255 - c.getBlue()) * factor));
    }

    public static java.awt.Color darker(java.awt.Color c, double factor) {
        return new java.awt.Color((int) (c.getRed() * factor), (int) (c.getGreen() * factor), (int) (c.getBlue() * factor));
    }

    public static java.awt.Color darker(java.awt.Color c, float factor) {
        return darker(c, (double) factor);
    }

    public static java.awt.Color getTextSelectionBackgroundColor() {
        java.awt.Color c = javax.swing.UIManager.getColor("TextArea.selectionBackground");
        return c != null ? c : new java.awt.Color(184, 207, 229);
    }

    public static java.awt.Color getTextSelectionForegroundColor() {
        java.awt.Color c = javax.swing.UIManager.getColor("TextArea.selectionForeground");
        return c != null ? c : java.awt.Color.black;
    }

    public static java.awt.Color getUnfocusedSelectionBackgroundColor(java.awt.Component c) {
        return mixColors(getTextSelectionBackgroundColor(), c.getBackground(), 0.5f);
    }

    public static java.awt.Color getUnfocusedSelectionForegroundColor(java.awt.Component c) {
        return c.getForeground();
    }
    public static java.awt.Color getSelectionBackgroundColor() { return null; }
    public static java.awt.Color getSelectionForegroundColor() { return null; }
    public static java.awt.Color getContrastingHyperlinkColor(java.awt.Color background) { return background != null && (background.getRed() + background.getGreen() + background.getBlue()) < 384 ? new java.awt.Color(120, 170, 255) : new java.awt.Color(0, 0, 238); }
    /**
     * The colour to use for a colour chosen for a light background, under the current colour scheme:
     * unchanged on a light background, the given dark-scheme colour on a dark one.
     */
    public static java.awt.Color convertToCurrentColorScheme(java.awt.Color lightSchemeColor, java.awt.Color darkSchemeColor) {
        java.awt.Color background = javax.swing.UIManager.getColor("Panel.background");
        return background != null && isDark(background) ? darkSchemeColor : lightSchemeColor;
    }


    /** The background of a heading label: the label's background a little darker. */
    public static java.awt.Color getDarkenedHeadingBackground(java.awt.Component c) {
        java.awt.Color bg = c.getBackground() != null ? c.getBackground() : javax.swing.UIManager.getColor("Panel.background");
        return bg == null ? java.awt.Color.LIGHT_GRAY : darker(bg, 0.1);
    }

    /** The text colour of a heading label on the darkened background. */
    public static java.awt.Color getDarkenedHeadingForeground(java.awt.Component c) {
        return isDark(getDarkenedHeadingBackground(c)) ? java.awt.Color.WHITE : java.awt.Color.BLACK;
    }
}
