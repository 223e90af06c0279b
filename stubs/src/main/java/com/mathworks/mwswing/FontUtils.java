// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class FontUtils {

    public static java.awt.Font getSystemUIFont() {
        java.awt.Font f = javax.swing.UIManager.getFont("Label.font");
        return f != null ? f : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }

    /** True when the font's family is installed. */
    public static boolean validateFont(java.awt.Font font) {
        if (font == null) return false;
        for (String family : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (family.equalsIgnoreCase(font.getFamily())) return true;
        }
        return false;
    }

    /** The system's name for a font family (Java's logical names mapped to the families they stand for). */
    public static String getOSFontName(String family) {
        return new java.awt.Font(family, java.awt.Font.PLAIN, 12).getFontName();
    }
    /** The metrics of font (a Font) as the screen draws it. */
    @SuppressWarnings("deprecation")
    public static java.awt.FontMetrics getFontMetrics(java.lang.Object font) { return java.awt.Toolkit.getDefaultToolkit().getFontMetrics((java.awt.Font) font); }

    /** The width in pixels of the text in the font. */
    public static int getTextWidth(java.awt.Font font, String text) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = img.getGraphics();
        try {
            return g.getFontMetrics(font).stringWidth(text);
        } finally {
            g.dispose();
        }
    }

    /** The size the text takes when drawn in the font. */
    public static java.awt.Dimension getTextSize(java.awt.Font font, String text) {
        java.awt.font.FontRenderContext context = new java.awt.font.FontRenderContext(null, true, true);
        java.awt.geom.Rectangle2D bounds = font.getStringBounds(text == null ? "" : text, context);
        return new java.awt.Dimension((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
    }

}
