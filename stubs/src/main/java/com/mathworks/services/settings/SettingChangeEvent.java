// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingChangeEvent {
    private final Setting<?> fSetting;

    public SettingChangeEvent(Setting<?> setting) {
        fSetting = setting;
    }

    public Setting<?> getSetting() {
        return fSetting;
    }

    /** The setting that changed. */
    public Setting<?> getSource() {
        return fSetting;
    }
}
