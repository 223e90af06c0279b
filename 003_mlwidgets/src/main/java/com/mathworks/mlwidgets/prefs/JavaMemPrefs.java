/*
 * Caches four memory sizes (heap and perm, each an initial and a maximum) in static fields read
 * once from Prefs when the class loads, with defaults 64, 128, 32 and 64. Getters return the
 * cached values, and each setter updates its field and writes it back under the same key. The two
 * max setters clamp against the current initial value, so an initial size should be set before its
 * max.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.services.Prefs;

public class JavaMemPrefs {

    private static int sHeapIniSize = Prefs.getIntegerPref("JavaMemHeapIni", 64);
    private static int sHeapMaxSize = Prefs.getIntegerPref("JavaMemHeapMax", 128);
    private static int sPermIniSize = Prefs.getIntegerPref("JavaMemPermIni", 32);
    private static int sPermMaxSize = Prefs.getIntegerPref("JavaMemPermMax", 64);

    /**
     * Concatenated, these fragments give the keys read above; for example "JavaMem" + "Heap" +
     * "Max" is "JavaMemHeapMax".
     */
    private static final String javaMemKey = "JavaMem";
    private static final String javaHeapKey = "Heap";
    private static final String javaPermKey = "Perm";
    private static final String javaIniKey = "Ini";
    private static final String javaMaxKey = "Max";

    public static int getHeapIniSize() {
        return sHeapIniSize;
    }

    public static int getHeapMaxSize() {
        return sHeapMaxSize;
    }

    public static int getPermIniSize() {
        return sPermIniSize;
    }

    public static int getPermMaxSize() {
        return sPermMaxSize;
    }

    public static void setHeapIniSize(int size) {
        sHeapIniSize = size;
        Prefs.setIntegerPref(javaMemKey + javaHeapKey + javaIniKey, sHeapIniSize);
    }

    public static void setHeapMaxSize(int size) {
        // A stored max is never below the heap initial size: with initial 64, setHeapMaxSize(32)
        // stores and writes 64.
        sHeapMaxSize = (size >= sHeapIniSize) ? size : sHeapIniSize;
        Prefs.setIntegerPref(javaMemKey + javaHeapKey + javaMaxKey, sHeapMaxSize);
    }

    public static void setPermIniSize(int size) {
        sPermIniSize = size;
        Prefs.setIntegerPref(javaMemKey + javaPermKey + javaIniKey, sPermIniSize);
    }

    public static void setPermMaxSize(int size) {
        sPermMaxSize = (size >= sPermIniSize) ? size : sPermIniSize;
        Prefs.setIntegerPref(javaMemKey + javaPermKey + javaMaxKey, sPermMaxSize);
    }
}
