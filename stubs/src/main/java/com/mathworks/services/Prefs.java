// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class Prefs {
    public static void setBooleanPref(java.lang.String key, java.lang.Boolean value) { setBooleanPref(key, value != null && value.booleanValue()); }
    public static void remove(java.lang.String key) { props().remove(key); save(); }
    public static void addListener(java.lang.Object listener, java.lang.String keyPrefix) { if (listener instanceof PrefListener) addListener((PrefListener) listener, keyPrefix); }
    public static boolean getBooleanPref(java.lang.String key) { return getBooleanPref(key, false); }
    /** The stored value as its type: true/false as a Boolean, a whole number as an Integer, else the text (null if none). */
    public static java.lang.Object getPref(java.lang.String key) { String v = getStringPref(key); return v == null ? null : v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : v.matches("-?\\d+") ? (Object) Integer.valueOf(v) : v; }
    public static double getDoublePref(java.lang.String key, int def) { try { return Double.parseDouble(getStringPref(key, String.valueOf(def))); } catch (NumberFormatException e) { return def; } }
    public static void setDoublePref(java.lang.String key, double value) { setStringPref(key, String.valueOf(value)); }
    public static java.awt.Font getFontPref(java.lang.String key) { return getFontPref(key, null); }

    /** The store: a properties file in the preferences folder (the system property "prefs.dir", else ~/.mwdesktop), over the factory values (resources/factory.properties beside this class). */
    private static final java.util.Properties sProps = new java.util.Properties(factoryValues());

    private static java.util.Properties factoryValues() {
        java.util.Properties factory = new java.util.Properties();
        try (java.io.InputStream in = Prefs.class.getResourceAsStream("resources/factory.properties")) {
            if (in != null) factory.load(in);
        } catch (java.io.IOException e) {
            // no factory values
        }
        return factory;
    }
    private static final java.util.List<Object[]> sListeners = new java.util.concurrent.CopyOnWriteArrayList<Object[]>();
    private static java.io.File sFile;

    private static synchronized java.util.Properties props() {
        if (sFile == null) {
            sFile = new java.io.File(getPropertyDirectory(), "matlab.prf");
            if (sFile.exists()) {
                try (java.io.Reader r = new java.io.InputStreamReader(new java.io.FileInputStream(sFile), java.nio.charset.StandardCharsets.UTF_8)) {
                    sProps.load(r);
                } catch (java.io.IOException e) {
                    // an unreadable file gives the defaults
                }
            }
        }
        return sProps;
    }

    private static synchronized void save() {
        try {
            sFile.getParentFile().mkdirs();
            try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(sFile), java.nio.charset.StandardCharsets.UTF_8)) {
                sProps.store(w, null);
            }
        } catch (java.io.IOException e) {
            // the value stays in memory for this session
        }
    }

    /** The folder that holds the preference files. */
    public static String getPropertyDirectory() {
        String dir = System.getProperty("prefs.dir");
        if (dir == null) dir = System.getProperty("user.home") + java.io.File.separator + ".mwdesktop";
        new java.io.File(dir).mkdirs();
        return dir;
    }

    /** The preference folder of the release before this one: none in this stand-in. */
    public static String getPreviousPropertyDirectory() {
        return null;
    }

    public static boolean exists(String key) {
        return props().containsKey(key);
    }

    private static void set(String key, String value) {
        String old;
        synchronized (Prefs.class) {
            old = (String) props().setProperty(key, value);
            save();
        }
        if (!value.equals(old)) fire(key);
    }

    private static void fire(String key) {
        for (Object[] l : sListeners) {
            String prefix = (String) l[1];
            if (prefix == null || key.startsWith(prefix)) ((PrefListener) l[0]).prefChanged(new PrefEvent(null, key, 1));
        }
    }

    public static String getStringPref(String key, String def) {
        return props().getProperty(key, def);
    }

    public static String getStringPref(String key) {
        return props().getProperty(key);
    }

    public static void setStringPref(String key, String value) {
        set(key, value);
    }

    public static boolean getBooleanPref(String key, boolean def) {
        String v = props().getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public static void setBooleanPref(String key, boolean value) {
        set(key, Boolean.toString(value));
    }

    public static int getIntegerPref(String key, int def) {
        String v = props().getProperty(key);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void setIntegerPref(String key, int value) {
        set(key, Integer.toString(value));
    }

    /** Stored as name,style,size. */
    public static void setFontPref(String key, java.awt.Font font) {
        set(key, font.getName() + "," + font.getStyle() + "," + font.getSize());
    }

    public static java.awt.Font getFontPref(String key, java.awt.Font def) {
        String v = props().getProperty(key);
        if (v == null) return def;
        String[] p = v.split(",");
        try {
            return new java.awt.Font(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static java.awt.Color getColorPref(String key, java.awt.Color def) {
        String v = props().getProperty(key);
        try {
            return v == null ? def : new java.awt.Color(Integer.parseInt(v.trim()), true);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void setColorPref(String key, java.awt.Color color) {
        set(key, Integer.toString(color.getRGB()));
    }

    /** Listens to every preference. */
    public static void addListener(PrefListener listener) {
        sListeners.add(new Object[]{listener, null});
    }

    /** Listens to the preferences whose keys start with keyPrefix. */
    public static void addListener(PrefListener listener, String keyPrefix) {
        sListeners.add(new Object[]{listener, keyPrefix});
    }

    public static void removeListener(PrefListener listener) {
        for (Object[] l : sListeners) if (l[0] == listener) sListeners.remove(l);
    }

    public static void removeListener(PrefListener listener, String keyPrefix) {
        for (Object[] l : sListeners) if (l[0] == listener && keyPrefix.equals(l[1])) sListeners.remove(l);
    }

    /** "short g" -> "shortG": words after the first start upper case, spaces go. */
    public static String toCamelCase(String s) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char c : s.trim().toCharArray()) {
            if (Character.isWhitespace(c)) { up = true; continue; }
            sb.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return sb.toString();
    }

    public static double getDoublePref(java.lang.String key, double def) { try { return Double.parseDouble(getStringPref(key, String.valueOf(def))); } catch (NumberFormatException e) { return def; } }

    /** The stored keys that start with the prefix (used by the settings stand-in to list a node's settings). */
    public static synchronized java.util.List<String> getKeysStartingWith(String prefix) {
        java.util.List<String> keys = new java.util.ArrayList<String>();
        for (String k : props().stringPropertyNames()) {
            if (k.startsWith(prefix)) keys.add(k);
        }
        java.util.Collections.sort(keys);
        return keys;
    }

    /** Tells the listeners of the key that it changed (as a store of a new value does). */
    public static void notifyListeners(String key) {
        fire(key);
    }

    /** A rectangle stored as "x,y,width,height". */
    public static java.awt.Rectangle getRectanglePref(String key, java.awt.Rectangle def) {
        String v = getStringPref(key, null);
        if (v == null) return def;
        String[] f = v.split(",");
        try {
            return new java.awt.Rectangle(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static java.awt.Rectangle getRectanglePref(String key) {
        return getRectanglePref(key, null);
    }

    public static void setRectanglePref(String key, java.awt.Rectangle r) {
        setStringPref(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }
    /** Copies the preferences that a mapping file names ("pref,setting" a line) to their settings, where the setting is not set yet; a missing file maps nothing. */
    public static void mapPrefsToSettings(java.lang.String mapFile) {
        java.io.File f = new java.io.File(mapFile);
        if (!f.isFile()) return;
        try {
            for (String line : java.nio.file.Files.readAllLines(f.toPath())) {
                String[] parts = line.split(",");
                if (parts.length < 2) continue;
                String pref = parts[0].trim(), setting = "settings." + parts[1].trim();
                String value = getStringPref(pref, null);
                if (value != null && getStringPref(setting, null) == null) setStringPref(setting, value);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
