package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Locale;

/**
 * The documentation language that fits the user's locale: the supported language closest to the
 * system's language and country.
 */
class DocCenterLocale {
    private final LanguageLocale fDefaultLanguageLocaleForHelp;

    DocCenterLocale() {
        // The system properties are read once, here; later changes to user.language or
        // user.country are not seen. LanguageLocale picks the supported language.
        fDefaultLanguageLocaleForHelp = LanguageLocale.getSupportedLanguageLocale(
          new Locale(System.getProperty("user.language"), System.getProperty("user.country")));
    }

    Locale getDefaultLocaleForHelp() {
        return fDefaultLanguageLocaleForHelp.getLocale();
    }

    LanguageLocale getDefaultLanguageLocaleForHelp() {
        return fDefaultLanguageLocaleForHelp;
    }
}
