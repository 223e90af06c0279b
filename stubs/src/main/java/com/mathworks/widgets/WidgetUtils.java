// Stand-in for the platform's WidgetUtils (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class WidgetUtils {
    public static java.awt.Dimension getEmSize() { return null; }

    /** A string of the look and feel's defaults, or the key when there is none. */
    public static String lookup(String key) {
        String s = javax.swing.UIManager.getString(key);
        return s != null ? s : key;
    }
}
