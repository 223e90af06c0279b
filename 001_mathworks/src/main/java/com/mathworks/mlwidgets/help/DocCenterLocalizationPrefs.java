package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.services.settings.SettingLevel;

import java.util.Locale;

/**
 * Provide localization preferences for DocCenter, for
 * -Getting and setting the doc center location.
 * -Getting and setting the doc locale.
 * -Checking whether documentation is installed.
 *
 * The "documentation locale" represents the user's choice of documentation
 * language.
 */
public class DocCenterLocalizationPrefs {
    /**
     * Starts as the settings-backed provider; it is replaced only through the private setter, and
     * reads go through the synchronized getter.
     */
    private static DependencyProvider sDependencyProvider = new DefaultDependencyProvider();

    // Prevent instantiation
    private DocCenterLocalizationPrefs() {}

    /**
     * @return {@link DocLocation} corresponding to the user's doc center location preference.
     */
    public static DocLocation getDocCenterLocation() {
        // MATLAB Online always reports WEB, whatever the stored preference says, so a saved
        // INSTALLED location has no effect there.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return DocLocation.WEB;
        }

        // May be null: the default provider returns null when the stored location cannot be
        // converted to a DocLocation.
        return sDependencyProvider.getDocCenterLocation();
    }

    /**
     * Set the doc center location. Changes the location for the session only.
     *
     * @param location
     * @return true if documentation is installed.
     */
    public static boolean setDocCenterLocation(final String location) {
        return setDocCenterLocation(location, SettingLevel.SESSION);
    }

    /**
     * Set the doc center location. Save the doc center location preference at the given
     * {@link SettingLevel}.
     *
     * @param location
     * @param level
     * @return true if documentation is installed.
     */
    public static boolean setDocCenterLocation(final String location, final SettingLevel level) {
        try {
            return setDocCenterLocation(DocLocation.toDocLocation(location), level);
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Set the doc center location. Changes the location for the session only.
     *
     * @param location
     * @return true if documentation is installed.
     */
    public static boolean setDocCenterLocation(final DocLocation location) {
        return setDocCenterLocation(location, SettingLevel.SESSION);
    }

    /**
     * Set the doc center location. Save the doc center location preference at the given
     * {@link SettingLevel}.
     *
     * @param location
     * @param level
     * @return true if documentation is installed.
     */
    public static boolean setDocCenterLocation(final DocLocation location, final SettingLevel level) {
        // The preference is saved first, so the installed check that follows sees the new
        // location.
        getDependencyProvider().saveDocLocation(location, level);

        // The return value reports whether documentation is installed after the change, not
        // whether the save worked.
        return isDocInstalled();
    }

    /**
     * @return {@link Locale} of the documentation, taken from the localization preferences.
     */
    public static Locale getDocLocale() {
        return getDependencyProvider().getDocLocale();
    }

    /**
     * Set the documentation locale. Changes the locale for the session only.
     *
     * @param locale
     * @return true if documentation is installed.
     */
    public static boolean setDocLocale(final Locale locale) {
        return setDocLocale(locale, SettingLevel.SESSION);
    }

    /**
     * Set the documentation locale. Save the documentation locale preference at the given
     * {@link SettingLevel}.
     *
     * @param locale
     * @param level
     * @return true if documentation is installed.
     */
    public static boolean setDocLocale(final Locale locale, final SettingLevel level) {
        // Saved before the installed check so that the check reflects the new locale.
        getDependencyProvider().saveDocLocale(locale, level);

        return isDocInstalled();
    }

    /**
     * Set the localization preferences in a single call.
     *
     * @return true if documentation is installed.
     */
    public static boolean setLocalizationPreferences(final DocLocation location,
                                                     final Locale locale,
                                                     final SettingLevel level) {
        // A single provider call saves location and locale together at one level, rather than
        // through two separate saves.
        getDependencyProvider().saveLocalizationPreferences(location, locale, level);

        return isDocInstalled();
    }

    private static boolean isDocInstalled() {
        return HelpPrefs.isDocInstalled();
    }

    /**
     * Seam for the preference store and the connectivity check; the default implementation
     * delegates to LocalizationPrefs and WebConnectivityStatus.
     */
    public interface DependencyProvider {
        DocLocation getDocCenterLocation();

        Locale getDocLocale();

        void saveDocLocation(DocLocation location, SettingLevel level);

        void saveDocLocale(Locale locale, SettingLevel level);

        void saveLocalizationPreferences(DocLocation location, Locale locale, SettingLevel level);

        boolean isOffline();
    }

    private synchronized static void setDependencyProvider(final DependencyProvider dependencyProvider) {
        sDependencyProvider = dependencyProvider;
    }

    private synchronized static DependencyProvider getDependencyProvider() {
        return sDependencyProvider;
    }

    public static class DefaultDependencyProvider implements DependencyProvider {
        private static final LocalizationPrefs LOCALIZATION_PREFS = new LocalizationPrefs();

        @Override
        public DocLocation getDocCenterLocation() {
            // An unreadable stored location becomes null rather than an exception, so callers of
            // getDocCenterLocation must handle null.
            try {
                return LOCALIZATION_PREFS.getDocCenterLocation();
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }

        @Override
        public Locale getDocLocale() {
            return LOCALIZATION_PREFS.getDocLocale();
        }

        @Override
        public void saveDocLocation(final DocLocation location, final SettingLevel level) {
            LOCALIZATION_PREFS.setDocCenterLocation(location, level);
        }

        @Override
        public void saveDocLocale(final Locale locale, final SettingLevel level) {
            LOCALIZATION_PREFS.setDocLocale(locale, level);
        }

        @Override
        public void saveLocalizationPreferences(DocLocation location,
                                                Locale locale,
                                                SettingLevel level) {
            LOCALIZATION_PREFS.saveLocalizationPreferences(location, locale, level);
        }

        @Override
        public boolean isOffline() {
            // Offline means the doc center web root cannot be reached, not whether the location
            // preference is set to WEB.
            final String docCenterWebRoot = HelpPrefs.getDocCenterWebRoot();

            return WebConnectivityStatus.isOffline(docCenterWebRoot);
        }
    }
}
