/*
 * Builds a fixed set of help settings once, logs all of their current values through
 * HelpDduxCommandWrapper, then attaches a listener to each so that every later change logs just
 * that setting. Only initialize creates the single static instance, and the constructor runs every
 * step in order: look up paths and settings, collect the non-null ones, log the snapshot, add
 * listeners. When the dependency provider reports MATLAB as unavailable, each lookup returns null
 * and addSetting drops it. The set then stays empty, so an empty list is logged and no listeners
 * are added.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * The following class initializes Help Browser and Help Center related settings (which are initialized during Help Browser startup)
 * and populates them in DDUX.
 */
public class DduxHelpSettingLogger {

    /**
     * Set by the first call to initialize and never reset, so the settings are looked up and
     * logged at most once per class load.
     */
    private static DduxHelpSettingLogger sInstance = null;
    private final HelpDduxCommandWrapper fDduxCommandWrapper;
    private final DependencyProvider fDependencyProvider;
    /**
     * A HashSet does not keep insertion order, so the initial snapshot is not logged in the order
     * the settings are added below.
     */
    private final Collection<Setting<?>> fSettings;

    public static void initialize() {
        // Later calls find the instance already built and do nothing, so listeners are not
        // attached twice.
        if (sInstance == null) {
            sInstance = new DduxHelpSettingLogger();
        }
    }

    private DduxHelpSettingLogger() {
        fSettings = new HashSet<>();
        fDduxCommandWrapper = new HelpDduxCommandWrapper();
        fDependencyProvider = new DefaultDependencyProvider();

        // Both helpers check MATLAB availability separately, so when it is unavailable this path
        // is null and every getSetting call below also returns null without touching it.
        SettingPath helpDesktopSettingPath = getSettingPath("matlab", "desktop", "help");
        @SuppressWarnings("rawtypes")
        Setting docLanguageSetting = getSetting(helpDesktopSettingPath, String.class, "DocLanguage");
        Setting singleSourceSetting = getSetting(helpDesktopSettingPath, Boolean.class, "SingleSource");

        addSetting(docLanguageSetting);
        addSetting(singleSourceSetting);

        SettingPath helpSettingPath = getSettingPath("matlab", "help");
        Setting docCenterLocationSetting = getSetting(helpSettingPath, String.class, "DocCenterLocation");
        Setting installedProductFilterSetting = getSetting(helpSettingPath, String.class, "InstalledProductFilter");
        Setting uninstalledProductFilterSetting = getSetting(helpSettingPath, String.class, "UninstalledProductFilter");
        Setting showUninstalledProductsSetting = getSetting(helpSettingPath, Boolean.class, "ShowUninstalledProducts");
        Setting popupShowsBrowserSetting = getSetting(helpSettingPath, Boolean.class, "PopupShowsBrowser");
        Setting searchStemmingSetting = getSetting(helpSettingPath, Boolean.class, "SearchStemming");
        Setting show3pDocInBrowserSetting = getSetting(helpSettingPath, Boolean.class, "Show3pDocInBrowser");

        addSetting(docCenterLocationSetting);
        addSetting(installedProductFilterSetting);
        addSetting(uninstalledProductFilterSetting);
        addSetting(showUninstalledProductsSetting);
        addSetting(popupShowsBrowserSetting);
        addSetting(searchStemmingSetting);
        addSetting(show3pDocInBrowserSetting);

        // The snapshot is logged before any listener exists, so the initial state is reported by
        // this one call rather than through change events.
        logInitialSettings();
        addSettingsListeners();
    }

    /**
     * Null settings come from lookups made while MATLAB is unavailable and are left out so that
     * logging and listener setup never meet them.
     */
    private void addSetting(Setting<?> setting) {
        if (setting != null) {
            fSettings.add(setting);
        }
    }

    private void logInitialSettings() {
        fDduxCommandWrapper.logSettingState(Collections.unmodifiableCollection(fSettings));
    }

    private void addSettingsListeners() {
        // The try wraps the whole loop, so a SettingNotFoundException on one setting leaves every
        // setting after it in iteration order without a listener.
        try {
            for (Setting setting : fSettings) {
                setting.addListener(new DduxSettingListener(setting));
            }
        } catch (SettingNotFoundException ignore) {
        }
    }


    /**
     * This class will be activated for any Help related setting change event.
     */
    private class DduxSettingListener extends SettingAdapter {
        private final Setting<?> iSetting;

        private DduxSettingListener(Setting<?> setting) {
            iSetting = setting;
        }

        @Override
        public void settingChanged(SettingChangeEvent settingChangeEvent) {
            super.settingChanged(settingChangeEvent);
            // Re-reads and logs only the setting this listener was built for, not the whole set;
            // if the read fails, the wrapper logs nothing.
            fDduxCommandWrapper.logSettingState(iSetting);
        }
    }

    private SettingPath getSettingPath(String... pathElements) {
        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                // Appends the elements to a root SettingPath, for example "matlab", "help". A
                // SettingException becomes an unchecked IllegalArgumentException that escapes the
                // constructor and initialize.
                return new SettingPath(new SettingPath(), pathElements);
            } catch (SettingException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            return null;
        }
    }

    private <T> Setting<T> getSetting(SettingPath settingPath, Class<T> settingType, String name) {
        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                // A SettingException here is also rethrown as IllegalArgumentException, so one
                // setting that cannot be built stops the whole constructor.
                return new Setting<T>(settingPath, settingType, name);
            } catch (SettingException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            return null;
        }
    }

    private static class DefaultDependencyProvider implements DependencyProvider {
        @Override
        public boolean isMatlabAvailable() {
            return Matlab.isMatlabAvailable();
        }
    }

    /**
     * The availability check the constructor relies on; the constructor always uses
     * DefaultDependencyProvider, which asks Matlab directly.
     */
    public interface DependencyProvider {
        boolean isMatlabAvailable();
    }
}
