// Stand-in for the platform's code widgets (com.mathworks.widgets.text.mcode): which Code Analyzer settings file is active; listeners are told when it changes.
package com.mathworks.widgets.text.mcode;

import java.io.File;

public class MLintPrefsUtils {
    public static final File DEFAULT_SETTINGS_FILE = new File(com.mathworks.services.Prefs.getPropertyDirectory(), "mlint-default.txt");
    public static final String DEFAULT_SETTINGS = "Default Settings";
    public static final String DEFAULT_SETTINGS_MODIFIED = "Default Settings (modified)";
    private static final String ACTIVE_KEY = "MLintActiveSettingsFile";
    private static final java.util.List<javax.swing.event.ChangeListener> sListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addConfigurationListener(javax.swing.event.ChangeListener l) { sListeners.add(l); }
    public static void removeConfigurationListener(javax.swing.event.ChangeListener l) { sListeners.remove(l); }
    public static int getConfigurationListenerCount() { return sListeners.size(); }

    public static String getConfigurationFileListPrefKey() { return "MLintConfigurationFileList"; }

    private static File activeFile() {
        String f = com.mathworks.services.Prefs.getStringPref(ACTIVE_KEY, DEFAULT_SETTINGS_FILE.getPath());
        return new File(f);
    }

    public static MLintConfiguration getActiveConfiguration() {
        try {
            return MLintConfiguration.read(activeFile(), true);
        } catch (MLintConfiguration.FormatException e) {
            return MLintConfiguration.createEmpty(activeFile());
        }
    }

    public static void useConfiguration(File file) {
        com.mathworks.services.Prefs.setStringPref(ACTIVE_KEY, file.getPath());
        javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(MLintPrefsUtils.class);
        for (javax.swing.event.ChangeListener l : sListeners) l.stateChanged(e);
    }

    /** Writes an empty settings file where the defaults are kept, unless one is there; a failed write throws. */
    public static void ensureDefaultSettingsFileExists() throws java.io.IOException {
        if (!DEFAULT_SETTINGS_FILE.exists()) {
            DEFAULT_SETTINGS_FILE.getParentFile().mkdirs();
            MLintConfiguration.createEmpty(DEFAULT_SETTINGS_FILE).saveTo(DEFAULT_SETTINGS_FILE);
        }
    }

    /** Categories used inside the analyzer, not shown to the user. */
    public static boolean isInternalCategory(MLint.Category category) { return category != null && "INTERNAL".equals(category.getTag()); }
    public static boolean isEnabledByDefault(String tag) { return true; }
    public static boolean isCategoryEnableable(String tag) { return true; }

    /** The settings files the user has used, as one path-separated string (from the preferences). */
    public static String getConfigurationFileList() {
        return com.mathworks.services.Prefs.getStringPref(getConfigurationFileListPrefKey(), "");
    }

    public static void setConfigurationFileList(String list) {
        com.mathworks.services.Prefs.setStringPref(getConfigurationFileListPrefKey(), list == null ? "" : list);
    }
}
