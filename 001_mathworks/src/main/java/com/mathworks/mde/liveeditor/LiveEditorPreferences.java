/*
 * Reads and writes Live Editor preferences through Prefs. Each one is stored under its name
 * prefixed with "LiveEditor", and the typed getter is chosen from the preference's value class.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.services.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Static class for accessing current preferences
 */
public class LiveEditorPreferences {
    private static final String PREF_PREFIX = "LiveEditor";

    private LiveEditorPreferences() {
    }

    public static String getKey(Preference preference) {
        // For example, a preference named "Foo" is stored under the key "LiveEditorFoo".
        return PREF_PREFIX + preference.getName();
    }

    public static Object getValue(Preference preference) {
        // Only Boolean, String, Integer and Double are handled; any other value class falls
        // through and yields null.
        Class valueClass = (Class) preference.getValueClass();
        if (valueClass == Boolean.class) {
            return Prefs.getBooleanPref(getKey(preference), (Boolean) preference.getDefaultValue());
        } else if (valueClass == String.class) {
            return Prefs.getStringPref(getKey(preference), (String) preference.getDefaultValue());
        } else if (valueClass == Integer.class) {
            return Prefs.getIntegerPref(getKey(preference), (Integer) preference.getDefaultValue());
        } else if (valueClass == Double.class) {
            return Prefs.getDoublePref(getKey(preference), (Double) preference.getDefaultValue());
        }

        return null;
    }

    /**
     * Only Boolean and Double preferences can be written through this class.
     */
    public static void setPreference(Preference preference, Boolean value) {
        Prefs.setBooleanPref(getKey(preference), value);
    }
    
    public static void setPreference(Preference preference, Double value) {
        Prefs.setDoublePref(getKey(preference), value);
    }

    public static Map<String, Object> getPreferences() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Collects the current value of every Preference constant under its full stored key, so
        // callers see the same keys Prefs uses.
        for (Preference preference : Preference.values()) {
            result.put(getKey(preference), getValue(preference));
        }

        return result;
    }
}
