// Stand-in for the platform's preference services (com.mathworks.services): preferences of AWT types, written from its callers.
package com.mathworks.services;

/** Colour and font preferences, stored through Prefs. */
public class PrefsAWT {
    public static void setColorPref(java.lang.String key, java.awt.Color color) { Prefs.setColorPref(key, color); }
    public static java.awt.Color getColorPref(String key, java.awt.Color def) { return Prefs.getColorPref(key, def); }
    public static java.awt.Font getFontPref(java.lang.String key, java.lang.Object def) { return Prefs.getFontPref(key, def instanceof java.awt.Font ? (java.awt.Font) def : null); }
}
