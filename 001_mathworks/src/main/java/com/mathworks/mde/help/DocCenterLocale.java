/*
 * Resolves the supported help locale from the JVM's user.language and user.country properties
 * once, at construction, using an empty country when none is set.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Locale;

/**
 * This class provides the locale being used in the doc center
 */

class DocCenterLocale {
    /**
     * Fixed for the object's lifetime, so later changes to the system properties are not seen.
     */
    private final LanguageLocale fDefaultLanguageLocaleForHelp;

    DocCenterLocale() {
        this.fDefaultLanguageLocaleForHelp = LanguageLocale.getSupportedLanguageLocale(
          new Locale(System.getProperty("user.language"), System.getProperty("user.country", "")));
    }

    Locale getDefaultLocaleForHelp() {
        return fDefaultLanguageLocaleForHelp.getLocale();
    }

    LanguageLocale getDefaultLanguageLocaleForHelp() {
        return fDefaultLanguageLocaleForHelp;
    }
}
