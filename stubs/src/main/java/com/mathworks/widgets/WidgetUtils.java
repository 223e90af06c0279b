// Stand-in for the platform's WidgetUtils (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class WidgetUtils {
    /** The size of the letter M in the label font. */
    public static java.awt.Dimension getEmSize() { javax.swing.JLabel l = new javax.swing.JLabel(); java.awt.FontMetrics fm = l.getFontMetrics(l.getFont()); return new java.awt.Dimension(fm.charWidth('M'), fm.getHeight()); }

    /** A string of the look and feel's defaults, or the key when there is none. */
    public static String lookup(String key) {
        String s = javax.swing.UIManager.getString(key);
        return s != null ? s : key;
    }
}
