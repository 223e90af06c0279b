// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class ColorPrefs {
    public static java.lang.Object getSyntaxHighlighterColors() { return null; }
    public static java.awt.Color getSearchResultColor(int index) { return null; }

    /** The token categories of the code colours (pref keys "Colors_M_" + category). */
    public static final String[] M_CATEGORIES = {"Keywords", "Comments", "Strings", "UnterminatedStrings", "SystemCommands", "Errors", "Warnings", "Hyperlinks"};

    public enum MatlabColor {
        CW_ERROR("Colors_M_Errors", new java.awt.Color(230, 0, 0)),
        CW_WARNING("Colors_M_Warnings", new java.awt.Color(255, 100, 0)),
        ERROR("ColorsMLintError", new java.awt.Color(255, 0, 0)),
        WARNING("ColorsMLintWarning", new java.awt.Color(255, 150, 0)),
        MLINT_AUTOFIX_BACKGROUND("ColorsMLintAutoFixBackground", new java.awt.Color(255, 224, 181));

        private final String fKey;
        private final java.awt.Color fDefault;

        MatlabColor(String key, java.awt.Color def) {
            fKey = key;
            fDefault = def;
        }

        public String getKey() {
            return fKey;
        }

        public java.awt.Color getDefaultColor() {
            return fDefault;
        }

        public java.awt.Color getPreferredColor() {
            return Prefs.getColorPref(fKey, fDefault);
        }
    }

    private static final java.util.Map<String, java.awt.Color> DEFAULTS = new java.util.HashMap<String, java.awt.Color>();

    public static java.awt.Color getColorPref(String key) {
        java.awt.Color def = DEFAULTS.get(key);
        return Prefs.getColorPref(key, def != null ? def : java.awt.Color.black);
    }

    public static java.awt.Color getTextColor() {
        return getColorPref("ColorsText");
    }

    public static java.awt.Color getBackgroundColor() {
        return getColorPref("ColorsBackground");
    }

    public static java.awt.Color getHyperlinkColor() {
        return getColorPref("Colors_HTML_HTMLLinks");
    }

    /** Listens to the colour preferences whose keys start with the prefix. */
    public static void addColorListener(String keyPrefix, PrefListener listener) {
        Prefs.addListener(listener, keyPrefix);
    }

    public static void removeColorListener(String keyPrefix, PrefListener listener) {
        Prefs.removeListener(listener, keyPrefix);
    }

    static {
        DEFAULTS.put("ColorsText", java.awt.Color.black);
        DEFAULTS.put("ColorsBackground", java.awt.Color.white);
        DEFAULTS.put("Colors_HTML_HTMLLinks", new java.awt.Color(0, 0, 255));
        DEFAULTS.put("Colors_M_Keywords", new java.awt.Color(0, 0, 255));
        DEFAULTS.put("Colors_M_Comments", new java.awt.Color(34, 139, 34));
        DEFAULTS.put("Colors_M_Strings", new java.awt.Color(160, 32, 240));
        DEFAULTS.put("Colors_M_UnterminatedStrings", new java.awt.Color(178, 0, 0));
        DEFAULTS.put("Colors_M_SystemCommands", new java.awt.Color(178, 140, 0));
        DEFAULTS.put("Colors_M_Errors", new java.awt.Color(230, 0, 0));
        DEFAULTS.put("Colors_M_Warnings", new java.awt.Color(255, 100, 0));
        DEFAULTS.put("Colors_M_Hyperlinks", new java.awt.Color(0, 0, 255));
        DEFAULTS.put(MatlabColor.MLINT_AUTOFIX_BACKGROUND.getKey(), MatlabColor.MLINT_AUTOFIX_BACKGROUND.getDefaultColor());
    }

    public static final java.awt.Color DEFAULT_TEXT_COLOR = java.awt.Color.black;
    public static final java.awt.Color DEFAULT_BACKGROUND_COLOR = java.awt.Color.white;

    public static void setColorPref(String key, java.awt.Color color) {
        Prefs.setColorPref(key, color);
    }

    /** Tells the listeners of the colour preferences whose keys start with the prefix. */
    public static void notifyColorListeners(String keyPrefix) {
        Prefs.notifyListeners(keyPrefix);
    }

    public static boolean isMLintAutoFixBackgroundEnabled() {
        return Prefs.getBooleanPref("ColorsUseMLintAutoFixBackground", getDefaultMLintAutoFixBackgroundEnabled());
    }

    public static boolean getDefaultMLintAutoFixBackgroundEnabled() {
        return true;
    }

    public static void setMLintAutoFixBackgroundEnabled(boolean enabled) {
        Prefs.setBooleanPref("ColorsUseMLintAutoFixBackground", enabled);
    }

    public static java.awt.Color getDefaultHyperlinkColor() {
        return new java.awt.Color(0, 0, 255);
    }

    /** The text colour of the system's text fields. */
    public static java.awt.Color getSystemTextColor() {
        java.awt.Color c = javax.swing.UIManager.getColor("TextArea.foreground");
        return c != null ? c : DEFAULT_TEXT_COLOR;
    }

    /** The background colour of the system's text fields. */
    public static java.awt.Color getSystemBackgroundColor() {
        java.awt.Color c = javax.swing.UIManager.getColor("TextArea.background");
        return c != null ? c : DEFAULT_BACKGROUND_COLOR;
    }
}
