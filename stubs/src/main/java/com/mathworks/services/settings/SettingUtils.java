// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingUtils {
    public static com.mathworks.services.settings.Setting getSetting(java.lang.Object path, java.lang.Class type, java.lang.String name) { return null; }
    public static java.lang.Object getSettingPath(java.lang.String parentNode, java.lang.String childNode) { return null; }

    public static SettingPath getSettingPath(String[] nodes) {
        return new SettingPath(nodes);
    }

    public static <T> Setting<T> getSetting(SettingPath path, Class<T> type, String name) {
        try {
            return new Setting<T>(path, type, name);
        } catch (SettingNotFoundException e) {
            // a setting not yet added: its get() reports that it has no value
            return new Setting<T>(path, name);
        }
    }
}
