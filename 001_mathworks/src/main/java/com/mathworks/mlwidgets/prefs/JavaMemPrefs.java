/*
 * Reads the heap-size figures once, when the class loads, and keeps the user's overrides for the
 * initial and maximum Java heap sizes in Prefs under two keys. Each setter removes its key when
 * given the default, so the matching getter falls back to that default and only real overrides
 * stay stored.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;

public class JavaMemPrefs {
    private static final String JAVA_MEM_HEAP_INI_DEFAULT_KEY = "JavaMemHeapIni";
    private static final String JAVA_MEM_HEAP_MAX_KEY = "JavaMemHeapMax";
    /**
     * The four native values are fetched only on first use of the class and are cast to int, so
     * they never change for the life of the process.
     */
    private static final int HEAP_INI_DEFAULT = (int)Matlab.nativeGetMemOpt("JavaMemHeapIniDefault");
    private static final int HEAP_MAX_CUR = (int)Matlab.nativeGetMemOpt("JavaMemCurHeap");
    private static final int HEAP_MAX_DEFAULT = (int)Matlab.nativeGetMemOpt("JavaMemHeapMaxDefault");
    private static final int HEAP_MIN_MAX = (int)Matlab.nativeGetMemOpt("JavaMemHeapMinMax");

    public static int getHeapIniDefault() {
        return HEAP_INI_DEFAULT;
    }

    public static int getHeapMaxDefault() {
        return HEAP_MAX_DEFAULT;
    }

    public static int getHeapMin() {
        return HEAP_MIN_MAX;
    }

    public static int getHeapMaxCur() {
        return HEAP_MAX_CUR;
    }

    public static void setHeapIni(int heapIni) {
        // A value equal to the default removes the key rather than storing it. For example,
        // setHeapIni(HEAP_INI_DEFAULT) leaves no entry, and getHeapIni then returns the default
        // through its fallback.
        if (heapIni == HEAP_INI_DEFAULT) {
            Prefs.remove(JAVA_MEM_HEAP_INI_DEFAULT_KEY);
        } else {
            Prefs.setIntegerPref(JAVA_MEM_HEAP_INI_DEFAULT_KEY, heapIni);
        }
    }

    public static void setHeapMax(int heapMax) {
        if (heapMax == HEAP_MAX_DEFAULT) {
            Prefs.remove(JAVA_MEM_HEAP_MAX_KEY);
        } else {
            Prefs.setIntegerPref(JAVA_MEM_HEAP_MAX_KEY, heapMax);
        }
    }

    public static int getHeapIni() {
        return Prefs.getIntegerPref(JAVA_MEM_HEAP_INI_DEFAULT_KEY, HEAP_INI_DEFAULT);
    }

    /**
     * Returns the stored override, or HEAP_MAX_DEFAULT when no key is stored.
     */
    public static int getHeapMax() {
        return Prefs.getIntegerPref(JAVA_MEM_HEAP_MAX_KEY, HEAP_MAX_DEFAULT);
    }
}
