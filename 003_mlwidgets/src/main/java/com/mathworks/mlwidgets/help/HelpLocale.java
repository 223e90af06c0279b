/*
 * Static helpers that map a LanguageLocale to documentation and demo directory names.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.LanguageLocale;

public class HelpLocale {

    private HelpLocale() {

    }

    static String getDocDirectoryName(final LanguageLocale doc) {
        return doc.getLocaleString();
    }

    /**
     * English yields null; Japanese yields the language then the locale string; others yield only
     * the locale string.
     */
    public static String[] getDemosDirectoryName(final LanguageLocale demo) {
        switch (demo) {
            case ENGLISH:
                return null;
            case JAPANESE:
                return new String[]{demo.getLanguage(), demo.getLocaleString()};
            default:
                return new String[]{demo.getLocaleString()};
        }
    }
}
