/*
 * Picks which lightweight browser type to build from the settings service and falls back to CEF
 * whenever MATLAB is unavailable or a value can't be read or parsed. getTypeForBuilder checks a
 * per-context array setting for the current architecture before using the shared default-type
 * setting. That default-type setting handle is created once when the class loads and is shared by
 * reads, by writes and by the dummy-browser check, which also consults a legacy preference.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Methods for pulling lightweight browser default type and browser implementations from
 * the settings service.  If JMI is not available these settings service methods cannot
 * be called, so we fall back to the default CEF mode.
 */
public class LightweightBrowserTypeSettings {

    private static final LightweightBrowserBuilder.LightweightBrowserType DEFAULT_TYPE = getDefaultTypeForPlatform();
    /**
     * Null when MATLAB is unavailable or the setting can't be constructed; readers treat null as
     * an empty value.
     */
    private static final Setting<String> sDefaultTypeSetting = getLightweightBrowserTypeSetting();

    private static LightweightBrowserBuilder.LightweightBrowserType getDefaultTypeForPlatform() {
        return LightweightBrowserBuilder.LightweightBrowserType.CEF;
    }

    private static Setting<String> getLightweightBrowserTypeSetting() {
        return getSetting(String.class, new String[] {"matlab", "web"}, "LightweightBrowserDefaultType");
    }

    @NotNull
    public static LightweightBrowserBuilder.LightweightBrowserType getLightweightBrowserDefaultType() {
        try {
            // An empty or unknown value makes valueOf throw, which yields DEFAULT_TYPE; for
            // example "dummy" becomes DUMMY, while "" falls back to CEF. The English locale keeps
            // the case mapping independent of the default locale.
            return LightweightBrowserBuilder.LightweightBrowserType.valueOf(getSettingValue(sDefaultTypeSetting).toUpperCase(Locale.ENGLISH));
        } catch (Throwable t) {
            return DEFAULT_TYPE;
        }
    }

    /**
     * A context override takes precedence, and a null or empty context goes straight to the
     * default type.
     */
    public static LightweightBrowserBuilder.LightweightBrowserType getTypeForBuilder(String contextName) {
        LightweightBrowserBuilder.LightweightBrowserType overriddenType = getContextType(contextName);
        if (overriddenType == null) {
            return getLightweightBrowserDefaultType();
        }
        return overriddenType;
    }

    private static LightweightBrowserBuilder.LightweightBrowserType getContextType(String contextName) {

        if (contextName == null || contextName.isEmpty()) {
            return null;
        }

        // The context name is the key inside the matlab.web.cef namespace, and its value is a list
        // of architecture names.
        Setting<String[]> contextNameSetting = getSetting(String[].class, new String[] {"matlab", "web", "cef"}, contextName);

        if (contextNameSetting == null) {
            return null;
        }

        Collection<String> environmentContexts = getArraySettingValue(contextNameSetting);
        // The override can only select CEF; on Windows a list such as {"win64"} matches, while any
        // other list returns null so the caller uses the default type.
        if (environmentContexts.contains(getArchName())) {
            return LightweightBrowserBuilder.LightweightBrowserType.CEF;
        } else {
            return null;
        }
    }

    private static <T> Setting<T> getSetting(Class<T> type, String[] namespace, String contextName) {
        if (Matlab.isMatlabAvailable()) {
            try {
                SettingPath settingPath = new SettingPath(new SettingPath(), namespace);
                return new Setting<>(settingPath, type, contextName);
            } catch (SettingException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private static String getSettingValue(Setting<String> setting) {
        try {
            // A missing handle, a null value or a failed read all become "", so callers parse one
            // uniform value.
            String value = setting == null ? "" : setting.get();
            return value == null ? "" : value;
        } catch (Throwable t) {
            return "";
        }

    }

    private static Collection<String> getArraySettingValue(Setting<String[]> setting) {
        if (setting == null) {
            return Collections.emptySet();
        }

        try {
            return Arrays.asList(setting.get());
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /**
     * Silently does nothing without MATLAB, without a setting handle, or when the write fails.
     */
    static void setLightweightBrowserTypeSetting(LightweightBrowserBuilder.LightweightBrowserType type) {
        if (Matlab.isMatlabAvailable()) {
            try {
                if (sDefaultTypeSetting != null) {
                    // Lowercase mirrors the uppercasing done when reading; null stores "", which
                    // later reads back as DEFAULT_TYPE.
                    String value = type == null ? "" : type.toString().toLowerCase(Locale.ENGLISH);
                    sDefaultTypeSetting.set(value);
                }
            } catch (SettingException e) {
                return;
            }
        }
    }

    static boolean isCreatingDummyBrowser() {
        // True if either the current setting or the legacy preference selects the dummy browser.
        return getLightweightBrowserDefaultType().equals(LightweightBrowserBuilder.LightweightBrowserType.DUMMY) ||
                isCreatingLegacyDummyBrowser();
    }

    private static boolean isCreatingLegacyDummyBrowser() {
        HtmlComponentFactory.HtmlComponentType typeFromPrefs = getTypeFromPrefs();
        return typeFromPrefs != null && typeFromPrefs.equals(HtmlComponentFactory.HtmlComponentType.DUMMY);
    }

    private static HtmlComponentFactory.HtmlComponentType getTypeFromPrefs() {
        String stringPref = Prefs.getStringPref("HtmlComponent.DefaultType.R2014b");
        try {
            HtmlComponentFactory.HtmlComponentType type = HtmlComponentFactory.HtmlComponentType.valueOf(stringPref);
            // FOLLOW_PREFERENCE counts as no choice; an absent or unknown preference makes valueOf
            // throw, which also gives null.
            return (type == HtmlComponentFactory.HtmlComponentType.FOLLOW_PREFERENCE) ? null : type;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These tokens are matched against the context setting's entries; any platform that is neither
     * Windows nor Mac maps to glnxa64.
     */
    private static String getArchName() {
        if (PlatformInfo.isWindows()) {
            return "win64";
        } else if (PlatformInfo.isMacintosh()) {
            return "maci64";
        } else { // Linux.
            return "glnxa64";
        }
    }
}
