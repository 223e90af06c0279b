/*
 * Wraps the Prefs service in static getters, setters and listener registration for two workspace
 * browser settings, each stored under its own fixed key, and also hands out a third key for clear
 * confirmation.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

/**
 * Static accessors for the workspace browser preferences.
 */
public class WorkspacePrefs {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private WorkspacePrefs() {}

    /**
     * This key is only handed out by getDeleteConfirmationKey; nothing here reads or writes its
     * value.
     */
    private static final String CLEAR_KEY = "WorkspaceBrowserClearConfirmation";
    private static final String USE_NANS_KEY = "WorkspaceBrowserUseNaNs";
    private static final String STAT_NUMEL_LIMIT = "WorkspaceBrowserStatNumelLimit";
    /**
     * Passed to Prefs.getIntegerPref as the default for the numel limit.
     */
    private static final int STAT_NUMEL_LIMIT_DEFAULT = 500000;
    

    public static String getDeleteConfirmationKey() {
        return CLEAR_KEY;
    }

    public static void setUseNaNsForStatCalculations(boolean useNaNs) {
        Prefs.setBooleanPref(USE_NANS_KEY, useNaNs);
    }

    public static boolean getUseNaNsForStatCalculations() {
        // true is passed as the default value for this setting.
        return Prefs.getBooleanPref(USE_NANS_KEY, true);
    }

    /**
     * The registration is scoped to USE_NANS_KEY; the matching remove method takes the same
     * listener instance.
     */
    public static void addUseNaNsForStatCalculationsListener(PrefListener listener) {
        Prefs.addListener(listener, USE_NANS_KEY);
    }

    public static void removeUseNaNsForStatCalculationsListener(PrefListener listener) {
        Prefs.removeListener(listener, USE_NANS_KEY);
    }

    public static void setStatCalculationsNumelLimit(int limit) {
        Prefs.setIntegerPref(STAT_NUMEL_LIMIT, limit);
    }

    public static int getStatCalculationsNumelLimit() {
        return Prefs.getIntegerPref(STAT_NUMEL_LIMIT, STAT_NUMEL_LIMIT_DEFAULT);
    }

    public static void addStatCalculationsNumelLimitListener(PrefListener listener) {
        Prefs.addListener(listener, STAT_NUMEL_LIMIT);
    }

    public static void removeStatCalculationsNumelLimitListener(PrefListener listener) {
        Prefs.removeListener(listener, STAT_NUMEL_LIMIT);
    }
}
