/*
 * Decides which documentation languages may be shown for a doc location and locale. The allowed
 * set is computed once, in the constructor. It contains only English unless the locale is
 * non-English, is not forced to English, MATLAB is available and localized doc is installed for
 * it; then the locale's matching LanguageLocale is added. Simplified Chinese and Korea locales are
 * forced to English for installed doc and default to web doc. Overrides of the protected checks
 * run from the superclass constructor, so they must not rely on subclass fields.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DocLocaleValidator {
    /**
     * Membership uses Locale.equals, so only these exact language-and-country pairs are forced.
     * Other Chinese or Korean variants are not.
     */
    private static final Set<Locale> FORCE_ENGLISH_SET = new HashSet<Locale>();

    static {
        FORCE_ENGLISH_SET.add(Locale.SIMPLIFIED_CHINESE);
        FORCE_ENGLISH_SET.add(Locale.KOREA);
    }

    private final DocLocation fDocLocation;
    private final Locale fLocale;
    private final Set<LanguageLocale> fAllowedLanguageLocales;

    public DocLocaleValidator(final DocLocation docLocation) {
        this(docLocation, new DocCenterLocale().getDefaultLocaleForHelp());
    }

    public DocLocaleValidator(final DocLocation docLocation, final Locale locale) {
        fDocLocation = docLocation;
        fLocale = locale;
        fAllowedLanguageLocales = initAllowedLanguageLocales();
    }

    private Set<LanguageLocale> initAllowedLanguageLocales () {
        if (!canOverrideDocLocale()) {
            // Still include an English set by default for getter.
            return EnumSet.of(LanguageLocale.ENGLISH);
        }
        // A null from fromLocale means no language maps to the locale, so only English stays
        // allowed.
        final LanguageLocale matchedLocale = LanguageLocale.fromLocale(fLocale);
        if (matchedLocale != null) {
            // If there was a match, reflect possible locale switch both to and from.
            return EnumSet.of(matchedLocale, LanguageLocale.ENGLISH);
        }
        // No match found for the current locale. Reflect only possible switch back to English.
        return EnumSet.of(LanguageLocale.ENGLISH);
    }

    public Collection<LanguageLocale> getAllowedLanguageLocales() {
        return Collections.unmodifiableSet(fAllowedLanguageLocales);
    }

    protected boolean canOverrideDocLocale() {
        // The checks short-circuit in order, so MATLAB availability and installed localized doc
        // are queried only for non-English locales that are not forced to English.
        return !isEnglish(fLocale) && !isForceEnglish() && isMatlabAvailable() && isLocalizedDocInstalled(fLocale);
    }

    private static boolean isEnglish(final Locale locale) {
        return locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage());
    }

    private boolean isForceEnglish() {
        // The force applies only to the installed location. For web doc these locales are not
        // forced.
        return FORCE_ENGLISH_SET.contains(fLocale) && fDocLocation == DocLocation.INSTALLED;
    }

    boolean isLocaleForcedEnglish(final Locale locale) {
        // True only for an English locale while this validator's own locale is forced. Example: a
        // validator for SIMPLIFIED_CHINESE with INSTALLED returns true for Locale.ENGLISH.
        return isEnglish(locale) && isForceEnglish();
    }

    public boolean isAllowed(LanguageLocale locale) {
        // A null language is never allowed.
        return locale != null && fAllowedLanguageLocales.contains(locale);
    }

    protected boolean isMatlabAvailable() {
        return Matlab.isMatlabAvailable();
    }

    protected boolean isLocalizedDocInstalled(final Locale locale) {
        return HelpPrefs.isLocalizedDocInstalled(locale);
    }

    protected DocLocation getDocLocation() {
        return fDocLocation;
    }

    protected Locale getLocale() {
        return fLocale;
    }

    static DocLocation getDefaultDocLocation(final LanguageLocale languageLocale) {
        return getDefaultDocLocation(languageLocale.getLocale());
    }

    private static DocLocation getDefaultDocLocation(final Locale locale) {
        // Example: Locale.KOREA defaults to WEB, while Locale.JAPAN defaults to INSTALLED.
        return FORCE_ENGLISH_SET.contains(locale) ? DocLocation.WEB : DocLocation.INSTALLED;
    }
}
