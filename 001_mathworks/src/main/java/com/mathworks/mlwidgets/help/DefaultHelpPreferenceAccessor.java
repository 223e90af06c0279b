/*
 * Passes every help preference read and write straight to the static Prefs service and gives
 * "Help" as the help prefix.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.services.Prefs;

class DefaultHelpPreferenceAccessor implements HelpPreferenceAccessor {

    @Override
    public void setStringPref(String key, String value) {
        Prefs.setStringPref(key, value);
    }

    @Override
    public String getStringPref(String key, String defaultValue) {
        return Prefs.getStringPref(key, defaultValue);
    }

    @Override
    public void setBooleanPref(String key, boolean value) {
        Prefs.setBooleanPref(key, value);
    }

    @Override
    public boolean getBooleanPref(String key, boolean defaultValue) {
        return Prefs.getBooleanPref(key, defaultValue);
    }

    @Override
    public boolean exists(String key) {
        return Prefs.exists(key);
    }

    @Override
    public void remove(String key) {
        Prefs.remove(key);
    }

    @Override
    public String getHelpPrefix() {
        // A constant, so each instance reports the same prefix.
        return "Help";
    }

}
