// Stand-in for the comparison framework's preference (com.mathworks.comparisons.text.preference), written from its callers.
package com.mathworks.comparisons.text.preference;

/** A stored preference of the comparisons, with its key and its default value. */
public abstract class CPreference<T> {
    private final String key;
    private final T defaultValue;

    protected CPreference(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() { return key; }

    public T getDefaultValue() { return defaultValue; }
}
