/*
 * Declares getters and setters for string and boolean preferences by key, with a default passed to
 * each read, plus a key existence check, key removal and a help prefix.
 */
package com.mathworks.mlwidgets.help;

public interface HelpPreferenceAccessor {
    void setStringPref(String key, String value);

    String getStringPref(String key, String defaultValue);

    void setBooleanPref(String key, boolean value);

    boolean getBooleanPref(String key, boolean defaultValue);

    boolean exists(String key);

    void remove(String key);

    String getHelpPrefix();
}
