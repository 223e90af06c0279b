/*
 * Maps a LanguageLocale to the directory names used for classic documentation and for demos.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.LanguageLocale;

public class ClassicHelpLanguageLocaleUtils {
    private ClassicHelpLanguageLocaleUtils() {
    }

    static String getDocDirectoryName(LanguageLocale locale) {
        return locale.getLocaleString();
    }

    /**
     * English returns null, Japanese lists the language followed by the locale string, and every
     * other locale gets only its locale string.
     */
    public static String[] getDemosDirectoryName(LanguageLocale locale) {
        switch (locale) {
            case ENGLISH:
                return null;
            case JAPANESE:
                return new String[]{locale.getLanguage(), locale.getLocaleString()};
            default:
                return new String[]{locale.getLocaleString()};
        }
    }
}
