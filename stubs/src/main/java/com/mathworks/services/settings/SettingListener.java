// Stand-in for the platform's settings classes (com.mathworks.services.settings), written from their callers.
package com.mathworks.services.settings;

public interface SettingListener {
    void settingChanged(SettingChangeEvent event);
}
