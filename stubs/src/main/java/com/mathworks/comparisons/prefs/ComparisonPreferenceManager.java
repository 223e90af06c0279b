// Stand-in for the comparison framework's preference store (com.mathworks.comparisons.prefs), written from its callers.
package com.mathworks.comparisons.prefs;

import com.mathworks.comparisons.text.preference.CPreference;
import com.mathworks.services.Prefs;

/** Reads and writes the comparisons' preferences in the user's preference store. */
public class ComparisonPreferenceManager {
    private static final ComparisonPreferenceManager INSTANCE = new ComparisonPreferenceManager();

    public static ComparisonPreferenceManager getInstance() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(CPreference<T> preference) {
        T defaultValue = preference.getDefaultValue();
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(Prefs.getBooleanPref(preference.getKey(), (Boolean) defaultValue));
        }
        String stored = Prefs.getStringPref(preference.getKey(), null);
        return stored == null ? defaultValue : (T) stored;
    }

    public <T> void setValue(CPreference<T> preference, T value) {
        if (value instanceof Boolean) {
            Prefs.setBooleanPref(preference.getKey(), (Boolean) value);
        } else {
            Prefs.setStringPref(preference.getKey(), String.valueOf(value));
        }
    }
}
