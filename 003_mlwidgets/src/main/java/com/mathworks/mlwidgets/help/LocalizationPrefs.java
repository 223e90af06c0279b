package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.LanguageUtils;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * This class provides a facade for the installed user preferences storage layer that will support the storage of
 * user preferences related to the doc language associated with help.
 */
public class LocalizationPrefs {
    /**
     * Null when MATLAB was not available at construction; every reader and writer checks for null
     * before use.
     */
    private final Setting<String> fDocLanguage;

    private final DependencyProvider fDependencyProvider;
    private final HelpPreferenceAccessor fHelpPreferenceAccessor;

    public static final String DOC_CENTER_LOCATION = "DocCenterLocation";
    
    /**
     * Lets the MATLAB availability check be replaced so the class can be built without a running
     * MATLAB.
     */
    public interface DependencyProvider {
        public boolean isMatlabAvailable();
    }

    private static class DefaultDependencyProvider implements DependencyProvider {
        @Override
        public boolean isMatlabAvailable() {
            return Matlab.isMatlabAvailable();
        }
    }
    
    LocalizationPrefs() {
        this(new DefaultDependencyProvider(), new DefaultHelpPreferenceAccessor());
    }

    /**
     * Both fields have to be assigned before getSetting and mapPrefsToSettings run, because those
     * read fDependencyProvider.
     */
    private LocalizationPrefs(final DependencyProvider dependencyProvider, final HelpPreferenceAccessor helpPreferenceAccessor) {
        fDependencyProvider = dependencyProvider;
        fHelpPreferenceAccessor = helpPreferenceAccessor;
        
        fDocLanguage = getSetting(getSettingPath("matlab", "desktop", "help"), String.class, "DocLanguage");
        // Runs after the setting is created, and only when MATLAB is available, so existing
        // preferences are carried into the settings store.
        mapPrefsToSettings();
    }

    //copy stored preferences into the settings system when MATLAB is available
    private void mapPrefsToSettings() {
        if (fDependencyProvider.isMatlabAvailable()) {
            // The path is built from the factory directory plus a fixed relative path to help.csv.
            final String csv = ExplorerPrefs.History.getFactoryDir() + "//matlab//settings//help.csv";
            Prefs.mapPrefsToSettings(csv);
        }
    }

    /**
     * Returns null when MATLAB is not available; a bad path is rethrown as
     * IllegalArgumentException, not a checked exception.
     */
    private SettingPath getSettingPath(String... path) {
        SettingPath rootPath = null;

        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                rootPath = new SettingPath(new SettingPath(), path);
            } catch (SettingException e) {
                throw new IllegalArgumentException(e); // in case of incorrect parameters
            }
        }

        return rootPath;
    }

    /**
     * Returns null when MATLAB is not available; callers must treat a null setting as unavailable.
     */
    private <T> Setting<T> getSetting(SettingPath settingPath, Class<T> clazz, String keyName) {
        Setting<T> setting = null;

        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                setting = new Setting<T>(settingPath, clazz, keyName);
            } catch (SettingException e) {
                throw new IllegalArgumentException(e); // in case of incorrect parameters
            }
        }

        return setting;
    }

    //the locale that doc should be displayed in if a higher priority locale is not available
    private synchronized void setDocLocale(final @NotNull Locale locale) {
        if (!fDependencyProvider.isMatlabAvailable()) {
            return;
        }

        // The stored value is left alone when it already equals the requested locale; getDocLocale
        // returns null when nothing is stored, so a first save always writes.
        if (locale.equals(getDocLocale())) {
            //no change.
            return;
        }

        if (fDocLanguage == null) {
            // The setting is unavailable
            // Do nothing
        } else {
            try {
                final LanguageLocale languageLocale = LanguageLocale.fromLocale(locale);
                final String localeString = languageLocale.getLocaleString();
                // A failed write is ignored on purpose, so saving the location still goes ahead in
                // saveLocalizationPreferences.
                fDocLanguage.set(localeString);
            } catch (SettingException ignore) {
                //does nothing
            }
        }
    }

    //returns a non-null Locale if one is stored in preferences.  Otherwise null is returned
    synchronized Locale getDocLocale() {
        // Starts as empty so that an unavailable setting or a failed read both end up returning
        // null.
        String languageString = "";

        if (fDocLanguage == null) {
            // The setting is unavailable, for example when MATLAB is not available
            // Do nothing
        } else {
            try {
                languageString = fDocLanguage.get();
            } catch (SettingException ignore) {
                //does nothing
            }
        }

        if (!languageString.isEmpty()) {
            return LanguageUtils.createLocaleForLangLocaleString(languageString);
        } else {
            return null;
        }
    }

    // Preference stored as string.
    synchronized DocLocation getDocCenterLocation() {
        return DocLocation.toDocLocation(fHelpPreferenceAccessor.getStringPref(fHelpPreferenceAccessor.getHelpPrefix() + DOC_CENTER_LOCATION, ""));
    }

    private synchronized void setDocCenterLocation(final DocLocation docLocation) {
        // A null location leaves the stored preference unchanged.
        if (docLocation != null) {
            fHelpPreferenceAccessor.setStringPref(fHelpPreferenceAccessor.getHelpPrefix() + DOC_CENTER_LOCATION, docLocation.toString());
        }
    }

    synchronized void saveLocalizationPreferences(final DocLocation selectedDocLocation, final Locale getSelectedDocLanguage) {
        // The locale is written first, but a failed locale write never stops the location from
        // being saved.
        setDocLocale(getSelectedDocLanguage);
        setDocCenterLocation(selectedDocLocation);
    }

}
