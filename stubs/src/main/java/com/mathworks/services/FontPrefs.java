// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class FontPrefs {

    public enum FontType { CODE, TEXT, CUSTOM }

    public static final java.awt.Font DEFAULT_CUSTOM_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);
    private static final java.awt.Font DEFAULT_CODE_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12);
    private static final java.util.Map<String, java.util.List<FontListener>> sListeners = new java.util.concurrent.ConcurrentHashMap<String, java.util.List<FontListener>>();

    private static void fireFontChanged(String name) {
        java.util.List<FontListener> l = sListeners.get(name);
        if (l == null) return;
        java.awt.Font f = "Code".equals(name) ? getCodeFont() : "Text".equals(name) ? getTextFont() : getFontForComponent(name);
        for (FontListener fl : l) fl.fontChanged(f);
    }

    private static void add(String name, FontListener l) {
        sListeners.computeIfAbsent(name, k -> new java.util.concurrent.CopyOnWriteArrayList<FontListener>()).add(l);
    }

    public static java.awt.Font getCodeFont() {
        return Prefs.getFontPref("CodeFont", DEFAULT_CODE_FONT);
    }

    public static java.awt.Font getTextFont() {
        return Prefs.getFontPref("TextFont", DEFAULT_CUSTOM_FONT);
    }

    /** The font of the tool with that display name: its own if set ("<name>Font"), else the code font. */
    public static java.awt.Font getFontForComponent(String name) {
        return Prefs.getFontPref(name + "Font", getCodeFont());
    }

    public static java.awt.Font getJavaFont(String key, java.awt.Font def) {
        return Prefs.getFontPref(key, def);
    }

    public static void addCodeFontListener(FontListener l) {
        add("Code", l);
    }

    public static void addTextFontListener(FontListener l) {
        add("Text", l);
    }

    public static void addFontListener(String name, FontListener l) {
        add(name, l);
    }

    public static void removeFontListener(String name, FontListener l) {
        java.util.List<FontListener> list = sListeners.get(name);
        if (list != null) list.remove(l);
    }

    static {
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent e) {
                String key = e.getPrefKey();
                if (key.endsWith("Font")) fireFontChanged(key.substring(0, key.length() - 4));
            }
        });
    }

    /** The name under which the HTML font is stored and its listeners are registered. */
    public static final String HTML_FONT_COMPONENT_NAME = "HTML";
    public static final java.awt.Font DEFAULT_TEXT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);

    /** The proportional font for HTML: its own if set, else the text font. */
    public static java.awt.Font getHtmlProportionalFont() {
        return Prefs.getFontPref(HTML_FONT_COMPONENT_NAME + "Font", getTextFont());
    }

    /** The font with its size in points (Java sizes are at 72 dpi; the screen's resolution may differ). */
    public static java.awt.Font convertJavaToPointFont(java.awt.Font f) {
        int dpi = java.awt.GraphicsEnvironment.isHeadless() ? 72 : java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        return f.deriveFont((float) Math.round(f.getSize2D() * 72f / dpi));
    }

    /** The font with its size in Java units again (the inverse of convertJavaToPointFont). */
    public static java.awt.Font convertPointToJavaFont(java.awt.Font f) {
        int dpi = java.awt.GraphicsEnvironment.isHeadless() ? 72 : java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        return f.deriveFont((float) Math.round(f.getSize2D() * dpi / 72f));
    }

    /** Stores the font given in points as the Java font that getCodeFont gives back. */
    public static void setCodeFont(java.awt.Font f) {
        Prefs.setFontPref("CodeFont", convertPointToJavaFont(f));
    }

    /** Stores the font given in points as the Java font that getTextFont gives back. */
    public static void setTextFont(java.awt.Font f) {
        Prefs.setFontPref("TextFont", convertPointToJavaFont(f));
    }

    public static boolean isTextFontSystemFont() {
        return Prefs.getBooleanPref("TextFontUseSystem", false);
    }

    public static void setTextUseSystemFont(boolean useSystem) {
        Prefs.setBooleanPref("TextFontUseSystem", useSystem);
    }

    /** A tool's font setting: its font type is "CodeFont", "TextFont" or "CustomFont". */
    public static class FontItem {
        private final String fComponentName;
        private final String fPrefsTag;
        private String fFontType;
        private java.awt.Font fCustomFont;

        public FontItem(String componentName, String prefsTag, String fontType, java.awt.Font customFont) {
            fComponentName = componentName;
            fPrefsTag = prefsTag;
            fFontType = fontType;
            fCustomFont = customFont;
        }

        public String getComponentName() { return fComponentName; }
        public String getPrefsTag() { return fPrefsTag; }
        public String getFontType() { return fFontType; }
        public void setFontType(String type) { fFontType = type; }
        public java.awt.Font getCustomFont() { return fCustomFont; }
        public void setCustomFont(java.awt.Font font) { fCustomFont = font; }
        public String toString() { return fComponentName; }
    }

    /** The tools that listen for their font, each with its font setting ("<name>FontType", "<name>Font"). */
    public static java.util.Vector<FontItem> getRegisteredComponents() {
        java.util.Vector<FontItem> items = new java.util.Vector<FontItem>();
        java.util.List<String> names = new java.util.ArrayList<String>(sListeners.keySet());
        names.remove("Code");
        names.remove("Text");
        java.util.Collections.sort(names);
        for (String name : names) {
            items.add(new FontItem(name, name, Prefs.getStringPref(name + "FontType", "CodeFont"), Prefs.getFontPref(name + "Font", getCodeFont())));
        }
        return items;
    }

    /** Stores the font setting of each item and tells its listeners. */
    public static void saveCustomFonts(java.util.List<? extends FontItem> items) {
        for (FontItem item : items) {
            Prefs.setStringPref(item.getPrefsTag() + "FontType", item.getFontType());
            if ("CustomFont".equals(item.getFontType()) && item.getCustomFont() != null) Prefs.setFontPref(item.getPrefsTag() + "Font", item.getCustomFont());
            fireFontChanged(item.getPrefsTag());
        }
    }

    /** The names of the tools that use the code ("Code") or text ("Text") font, separated by commas. */
    public static String getComponentsUsingDesktopFont(String fontType) {
        StringBuilder sb = new StringBuilder();
        for (FontItem item : getRegisteredComponents()) {
            if (item.getFontType().equalsIgnoreCase(fontType) || item.getFontType().equalsIgnoreCase(fontType + "Font")) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(item.getComponentName());
            }
        }
        return sb.toString();
    }

    public static void removeCodeFontListener(FontListener l) {
        java.util.List<FontListener> list = sListeners.get("Code");
        if (list != null) list.remove(l);
    }
}
