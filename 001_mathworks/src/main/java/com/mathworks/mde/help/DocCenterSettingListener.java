/*
 * Callback that the settings dispatcher invokes on the Swing event thread for each change.
 */
package com.mathworks.mde.help;

interface DocCenterSettingListener {
    void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent docCenterSettingChangedEvent);
}
