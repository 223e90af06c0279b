// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingAdapter implements SettingListener {
    /** Does nothing; subclasses take the events they want. */
    public void settingChanged(com.mathworks.services.settings.SettingChangeEvent event) {
    }
}
