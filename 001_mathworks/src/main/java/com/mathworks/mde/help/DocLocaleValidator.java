package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Holds logic related to establishing allowed {@link LanguageLocale}s.
 */
public class DocLocaleValidator {

    /**
     * For these locales, installed documentation is always shown in English; see isForceEnglish.
     */
    private static final Set<Locale> FORCE_ENGLISH_SET;
    static {
        FORCE_ENGLISH_SET = new HashSet<Locale>();
        FORCE_ENGLISH_SET.add(new Locale("es"));
        FORCE_ENGLISH_SET.add(new Locale("fr"));
        FORCE_ENGLISH_SET.add(new Locale("de"));
        FORCE_ENGLISH_SET.add(new Locale("it"));
    }
    /**
     * Locales that are treated as having localized documentation when the location is WEB, with no
     * check of what is installed.
     */
    private static final Set<Locale> DEFAULT_TO_WEB;
    static {
        DEFAULT_TO_WEB = new HashSet<Locale>();
        DEFAULT_TO_WEB.addAll(FORCE_ENGLISH_SET);
        DEFAULT_TO_WEB.add(Locale.SIMPLIFIED_CHINESE);
        DEFAULT_TO_WEB.add(Locale.KOREA);
        DEFAULT_TO_WEB.add(Locale.JAPANESE);
        DEFAULT_TO_WEB.add(Locale.ENGLISH);
    }

    private final DocLocation fDocLocation;
    private final Locale fLocale;
    private final Set<LanguageLocale> fAllowedLanguageLocales;

    DocLocaleValidator(final DocLocation docLocation) {
        this(docLocation, new DocCenterLocale().getDefaultLocaleForHelp());
    }

    /**
     * @param docLocation doc location
     * @param locale locale to analyze
     */
    public DocLocaleValidator(final DocLocation docLocation, final Locale locale) {
        fDocLocation = docLocation;
        fLocale = locale;
        fAllowedLanguageLocales = initAllowedLanguageLocales();
    }

    private Set<LanguageLocale> initAllowedLanguageLocales() {
        // English is always allowed; the user's language is added only when an override is
        // permitted and it maps to a LanguageLocale.
        if (!canOverrideDocLocale()) {
            return EnumSet.of(LanguageLocale.ENGLISH);
        }
        final LanguageLocale userLocale = LanguageLocale.fromLocale(fLocale);
        return (userLocale != null)
            ? EnumSet.of(userLocale, LanguageLocale.ENGLISH)
            : EnumSet.of(LanguageLocale.ENGLISH);
    }

    /**
     * @return allowed {@link LanguageLocale}s; caller may not {@code add} or {@code remove} elements on the returned collection
     */
    public Collection<LanguageLocale> getAllowedLanguageLocales() {
        return Collections.unmodifiableSet(fAllowedLanguageLocales);
    }

    /**
     * Determines whether a doc location override based on the locale is allowed.
     *
     * @return true if an alternative setting is allowed
     */
    protected boolean canOverrideDocLocale() {
        // All four conditions must hold; the MATLAB check comes before the installed-documentation
        // lookup, which asks HelpPrefs.
        return !isEnglish(fLocale)
            && !isForceEnglish()
            && isMatlabAvailable()
            && isLocalizedDocInstalled(fLocale, fDocLocation);
    }

    private static boolean isEnglish(final Locale locale) {
        return locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage());
    }

    private boolean isForceEnglish() {
        // Locale equality is exact, so a locale with a country such as fr_FR is not in this set;
        // only the bare language locales match.
        return FORCE_ENGLISH_SET.contains(fLocale)
            && fDocLocation == DocLocation.INSTALLED;
    }

    boolean isInstalledForcedEnglish() {
        return isForceEnglish();
    }

    /**
     * Determines whether a {@code DocLocale} can be set to the {@code locale}
     *
     * @param locale the language locale to check
     * @return true if the locale is allowed
     */
    public boolean isAllowed(final LanguageLocale locale) {
        // A null argument returns false rather than being passed to contains.
        return locale != null && fAllowedLanguageLocales.contains(locale);
    }

    protected boolean isMatlabAvailable() {
        return Matlab.isMatlabAvailable();
    }

    private boolean isLocalizedDocInstalled(final Locale locale, final DocLocation docLocation) {
        return (docLocation == DocLocation.WEB)
               ? DEFAULT_TO_WEB.contains(locale)
               : HelpPrefs.isLocalizedDocInstalled(locale);
    }

    protected DocLocation getDocLocation() {
        return fDocLocation;
    }

    protected Locale getLocale() {
        return fLocale;
    }
}
