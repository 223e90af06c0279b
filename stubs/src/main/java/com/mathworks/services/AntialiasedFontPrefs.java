// Stand-in for the platform's AntialiasedFontPrefs (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class AntialiasedFontPrefs {

    /** True when the desktop's fonts are drawn antialiased (the system's text antialiasing hint). */
    public static boolean isDesktopFontAntialiased() {
        if (java.awt.GraphicsEnvironment.isHeadless()) return false;
        Object hints = java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        return hints instanceof java.util.Map && ((java.util.Map<?, ?>) hints).get(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING) != null
                && ((java.util.Map<?, ?>) hints).get(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING) != java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
    }

    /** True when Java draws text with the system's antialiasing settings (the awt.useSystemAAFontSettings property). */
    public static boolean isJavaUsingSystemAntialiasing() {
        return System.getProperty("awt.useSystemAAFontSettings") != null;
    }

    /** Stores whether the desktop's fonts are to be drawn antialiased (takes effect at the next start). */
    public static void setDesktopFontAntialiased(boolean antialiased) {
        Prefs.setBooleanPref("DesktopFontAntialiased", antialiased);
    }
}
