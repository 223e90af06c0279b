/*
 * Reads and writes two Doc Center preferences, the doc language and the doc location, through
 * MATLAB settings objects. The constructor builds both settings and then maps the legacy help
 * preferences file onto settings. Every step first asks the DependencyProvider whether MATLAB is
 * available; when it is not, the settings stay null, getters fall back to an empty string and
 * setters do nothing. Setters write only when the value differs from the current one. A USER-level
 * write is copied to the SESSION level when a session value already exists. All accessors are
 * synchronized on the instance, so a setter's compare-then-write cannot interleave with another
 * accessor.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.LanguageUtils;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class LocalizationPrefs {
    /**
     * Setting name for the doc location, stored under the matlab/help path.
     */
    public static final String DOC_CENTER_LOCATION = "DocLocation";
    /**
     * Setting name for the doc language, stored under the matlab/desktop/help path.
     */
    static final String DOC_LANGUAGE = "DocLanguage";

    /**
     * Null when MATLAB was unavailable at construction or the Setting constructor threw, so every
     * accessor null-checks it.
     */
    private final Setting<String> fDocLanguage;
    private final Setting<String> fDocLocation;

    /**
     * Decides whether any settings work happens at all; the private constructor takes it as a
     * parameter, and the default one asks Matlab.
     */
    private final DependencyProvider fDependencyProvider;

    LocalizationPrefs() {
        this(new DefaultDependencyProvider());
    }

    private LocalizationPrefs(DependencyProvider dependencyProvider) {
        fDependencyProvider = dependencyProvider;

        // When MATLAB is unavailable the path is null, but getSetting skips creation in that case
        // too, so the field simply ends up null.
        fDocLanguage = getSetting(getSettingPath("matlab", "desktop", "help"),
                String.class,
                DOC_LANGUAGE);
        fDocLocation = getSetting(getSettingPath("matlab", "help"),
                String.class,
                DOC_CENTER_LOCATION);

        // Runs after both settings are built; any RuntimeException from the mapping is dropped so
        // construction still completes.
        mapPrefsToSettings();
    }

    private void mapPrefsToSettings() {
        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                Prefs.mapPrefsToSettings(
                        ExplorerPrefs.History.getFactoryDir() +
                                "//matlab//settings//help.csv");
            } catch (RuntimeException ignore) {
                // Mapping failures are ignored.
            }
        }
    }

    private SettingPath getSettingPath(String... path) {
        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                // Builds a child of the root path from the given segments, for example ("matlab",
                // "help"). A SettingException becomes an unchecked IllegalArgumentException, which
                // aborts construction.
                return new SettingPath(new SettingPath(), path);
            } catch (SettingException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when MATLAB is unavailable or creation fails, so callers
     * get a usable object with inert settings.
     */
    private <T> Setting<T> getSetting(SettingPath path, Class<T> type, String settingName) {
        Setting<T> setting = null;
        if (fDependencyProvider.isMatlabAvailable()) {
            try {
                setting = new Setting<>(path, type, settingName);
            } catch (SettingException e) {
                // The setting could not be created; null is returned.
            }
        }
        return setting;
    }

    /**
     * Language preference setting for Doc Center
     */
    synchronized void setDocLocale(@NotNull
                                   Locale newLocale,
                                   SettingLevel level) {
        // A stored value that is empty makes getDocLocale return null, and equals(null) is false,
        // so the first real locale is always written.
        if (fDependencyProvider.isMatlabAvailable() &&
                !newLocale.equals(getDocLocale()) &&
                fDocLanguage != null) {
            // A SettingException from either write is swallowed, so the requested-level write may
            // persist even if the session mirror fails.
            try {
                // Locale.toString form, for example Locale.JAPAN gives "ja_JP"; getDocLocale later
                // hands this string to LanguageUtils.
                final String localeString = newLocale.toString();
                fDocLanguage.set(localeString, level);

                // Also update an existing session-level value so that it does not
                // override the new user-level value.
                if (level == SettingLevel.USER && fDocLanguage.isSet(SettingLevel.SESSION)) {
                    fDocLanguage.set(localeString, SettingLevel.SESSION);
                }
            } catch (SettingException e) {
            }
        }
    }

    /**
     * Language preference setting for Doc Center
     */
    synchronized Locale getDocLocale() {
        // Stays empty when the setting is null or the read throws, which leads to the null return
        // below.
        String localeStr = "";

        if (fDocLanguage != null) {
            try {
                localeStr = fDocLanguage.get();
            } catch (SettingException e) {
            }
        }

        // Callers must handle a null result, which means no language is stored or it could not be
        // read.
        if (!localeStr.isEmpty()) {
            return LanguageUtils.createLocaleForLangLocaleString(localeStr);
        } else {
            return null;
        }
    }

    /**
     * Location preference setting for Doc Center
     */
    synchronized DocLocation getDocCenterLocation() {
        String location = "";

        if (fDocLocation != null) {
            try {
                location = fDocLocation.get();
            } catch (SettingException e) {
            }
        }

        return DocLocation.toDocLocation(location);
    }

    /**
     * Location preference setting for Doc Center
     */
    synchronized void setDocCenterLocation(@NotNull
                                           DocLocation location,
                                           SettingLevel level) {
        // Same three guards as setDocLocale: MATLAB available, value actually changed, setting
        // present.
        if (fDependencyProvider.isMatlabAvailable() &&
                !location.equals(getDocCenterLocation()) &&
                fDocLocation != null) {
            try {
                final String locationString = location.toString();
                fDocLocation.set(locationString, level);

                // Also update an existing session-level value so that it does not
                // override the new user-level value.
                if (level == SettingLevel.USER && fDocLocation.isSet(SettingLevel.SESSION)) {
                    fDocLocation.set(locationString, SettingLevel.SESSION);
                }
            } catch (SettingException e) {
            }
        }
    }

    synchronized void saveLocalizationPreferences(DocLocation docLocation, Locale locale, SettingLevel level) {
        setDocLocale(locale, level);
        setDocCenterLocation(docLocation, level);
    }

    /**
     * Lets the availability check be replaced, for example when constructing through the private
     * constructor.
     */
    public interface DependencyProvider {
        boolean isMatlabAvailable();
    }

    private static class DefaultDependencyProvider implements DependencyProvider {
        @Override
        public boolean isMatlabAvailable() {
            return Matlab.isMatlabAvailable();
        }
    }
}
