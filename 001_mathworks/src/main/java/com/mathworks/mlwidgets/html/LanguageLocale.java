/*
 * Lists the user-interface languages as enum constants, each holding a locale string, a flag for
 * whether the territory must also match, and an optional font name. Most lookups scan values() in
 * declaration order and return the first constant whose language matches a Locale
 * case-insensitively, and whose territory matches too when the flag is set. The
 * getSupportedLanguageLocale overloads fall back to ENGLISH, while fromLocale and toLanguageLocale
 * return null when nothing matches. Each accessor rebuilds its Locale from the stored string on
 * every call; none is cached.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.services.FontPrefs;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.util.Locale;

/**
 * An enum to represent the support language locales in MATLAB.
 */
public enum LanguageLocale
{
    /**
     * Declaration order is the order every lookup scans, so the first matching constant wins.
     */
    ENGLISH("en", false, null), 
    JAPANESE("ja_JP", false, "MS UI Gothic"), 
    SIMPLIFIED_CHINESE("zh_CN", true, "SimSun"), //NOI18N
    KOREAN("ko_KR", true, "Gulim"), 
    SPANISH("es", false, null), 
    FRENCH("fr", false, null), 
    GERMAN("de", false, null), 
    ITALIAN("it", false, null); 
    
    private final String fLocaleString;
    private final boolean fRequiresTerritory;
    private final String fPreferredFontName;

    /**
     * If a territory is required but the parsed string has none, the flag is lowered to false.
     * Later comparisons then never demand a match against an empty country.
     */
    private LanguageLocale(final String sLocaleString, final boolean bRequiresTerritory, final String sPreferredFontName)
    {
        // Build a Locale object temporarily to validate that a territory is present when required
        final Locale locale = LanguageUtils.createLocaleForLangLocaleString(sLocaleString);
        final boolean bFinalRequiresTerritory;
        if (bRequiresTerritory && locale.getCountry().length() == 0)
        {
            System.err.println("Invalid localeString for LanguageLocale requiring territory: " + sLocaleString);
            bFinalRequiresTerritory = false;
        }
        else
        {
            bFinalRequiresTerritory = bRequiresTerritory;
        }
        
        fLocaleString = sLocaleString;
        fRequiresTerritory = bFinalRequiresTerritory;
        fPreferredFontName = sPreferredFontName;
    }

    /**
     * Check if the language/locale combination requires both a language and territory.
     */
    public boolean isRequiresTerritory()
    {
        return fRequiresTerritory;
    }

    public String getLocaleString()
    {
        return fLocaleString;
    }
    
    /**
     * Swaps in the preferred font only on Windows, only for constants that have one, and only when
     * the caller passes the default custom font's name. Any other font choice is returned
     * untouched. When the first two conditions hold, sDefaultFontFamily must be non-null, because
     * equals is called on it.
     */
    public String getFontFamily(String sDefaultFontFamily)
    {
        String finalFont = sDefaultFontFamily;
        if (PlatformInfo.isWindows() && fPreferredFontName != null && sDefaultFontFamily.equals(FontPrefs.DEFAULT_CUSTOM_FONT.getName()))
        {
            finalFont = fPreferredFontName;
        }
        return finalFont;
    }
    
    public String getLanguage()
    {
        return getLocaleForLangLocaleString().getLanguage();
    }
    
    public String getTerritory()
    {
        String sCountry = getLocaleForLangLocaleString().getCountry();
        // Maps an empty country to null, so callers test for null rather than for an empty string.
        return (sCountry.length() > 0) ? sCountry : null;
    }
    
    public Locale getLocale()
    {
        // Without a required territory, any country in the string is dropped. JAPANESE keeps
        // "ja_JP" as its string, but this returns a Locale built from its language alone.
        return fRequiresTerritory ? getLocaleForLangLocaleString() : new Locale(getLanguage());
    }
    
    public Locale getLocaleForLangLocaleString()
    {
        return LanguageUtils.createLocaleForLangLocaleString(fLocaleString);
    }

   /**
    * Check if this language locale is English.
    * @return true if this language locale is English
    */
    public boolean isEnglish()
    {
        return this.equals(ENGLISH);
    }

    /**
     * With a required territory, both language and country must match, ignoring case. Otherwise
     * only the language is compared, so a French locale with any country still matches FRENCH.
     */
    private boolean isSupported(String sLanguage, String sCountry)
    {
        boolean bIsSupported = false;
        if (fRequiresTerritory)
        {
            final Locale locale = getLocaleForLangLocaleString();
            String sSupportedLang = locale.getLanguage();
            String sSupportedTerritory = locale.getCountry();
            bIsSupported = sLanguage.equalsIgnoreCase(sSupportedLang)
                                && sCountry.equalsIgnoreCase(sSupportedTerritory);
        }
        else
        {
            bIsSupported = sLanguage.equalsIgnoreCase(getLanguage());
        }
        return bIsSupported;
    }
    
    /**
     * Check if the language/locale is supported in MATLAB.
     * @param locale the {@link Locale} to be checked.
     */
    public static boolean isSupported(Locale locale)
    {
        // locale must be non-null, since getLanguage is called on it without a check.
        for (LanguageLocale languageLocale : values())
        {
            if (languageLocale.isSupported(locale.getLanguage(), locale.getCountry()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A null locale, or one that no constant accepts, yields ENGLISH. For example, a Chinese
     * locale whose country differs from SIMPLIFIED_CHINESE's territory fails that constant's
     * territory check and falls through to ENGLISH.
     */
    public static LanguageLocale getSupportedLanguageLocale(Locale locale)
    {
        if (locale == null)
        {
            return ENGLISH;
        }
        
        for (LanguageLocale languageLocale : LanguageLocale.values())
        {
            if (languageLocale.isSupported(locale.getLanguage(), locale.getCountry()))
            {
                return languageLocale;
            }
        }
        return ENGLISH;
    }
    
    public static LanguageLocale getSupportedLanguageLocale(String sLocale)
    {
        // The string is turned into a Locale and then matched by the Locale overload, so null also
        // yields ENGLISH.
        return (sLocale == null) ? ENGLISH : getSupportedLanguageLocale(LanguageUtils.createLocaleForLangLocaleString(sLocale));
    }
    
    public static LanguageLocale getSupportedLanguageLocale(String language, String country)
    {
        if ((language == null) || (language.length() == 0))
        {
            return ENGLISH;
        }
        else if ((country != null) && (country.length() > 0))
        {
            return getSupportedLanguageLocale(new Locale(language, country));
        }
        // With no country, language alone is passed to the string overload and treated as a locale
        // string.
        return getSupportedLanguageLocale(language);
    }

    /**
     * Get the LanguageLocale enum that corresponds to the given Locale
     * @param lang the Locale
     * @return the LanguageLocale enum, or null if the given Locale does not
     * map to a LanguageLocale
     */
    public static LanguageLocale fromLocale(Locale lang) {
        if (lang == null) {
            return null;
        }

        for (LanguageLocale locale : values()) {
            Locale supportedLocale = locale.getLocaleForLangLocaleString();
            // Accepts a language-only match regardless of the territory flag. So a locale rejected
            // by getSupportedLanguageLocale can still map to a constant here.
            if (supportedLocale.equals(lang) || supportedLocale.getLanguage().equals(lang.getLanguage())) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Convert from language locale string to enum, e.g. "ko_KR" to KOREAN
     */
    public static LanguageLocale toLanguageLocale(String sLocale)
    {
        // The comparison is exact and case-sensitive on the raw string: "ko_kr" does not match
        // KOREAN and gives null.
        if (sLocale != null && !sLocale.isEmpty()) {
            for (LanguageLocale locale : LanguageLocale.values()) {
                if (locale.getLocaleString().equals(sLocale)) {
                    return locale;
                }
            }
        }
        return null;
    }

}
