// Stand-in for the platform's com.mathworks.helpsearch class DocLanguage, written from its callers.
package com.mathworks.helpsearch;

public class DocLanguage {
    /** The language's locale (a language only, no country). */
    private final java.util.Locale fLocale;
    /** English. */
    public DocLanguage() { this(java.util.Locale.ENGLISH); }
    /** The documentation language of the locale's language; English for a locale without one. */
    public DocLanguage(java.util.Locale locale) {
        String language = locale == null ? "" : locale.getLanguage();
        fLocale = language.isEmpty() ? java.util.Locale.ENGLISH : new java.util.Locale(language);
    }
    /** The folder name of the language's documentation: its language code, e.g. "ja". */
    public java.lang.String getDirectory() { return fLocale.getLanguage(); }
    public static final DocLanguage ENGLISH = new DocLanguage();
    /** The language of the JVM's default locale (ENGLISH itself for English or no language). */
    public static com.mathworks.helpsearch.DocLanguage getDefault() {
        DocLanguage language = new DocLanguage(java.util.Locale.getDefault());
        return language.equals(ENGLISH) ? ENGLISH : language;
    }
    public java.util.Locale getLocale() { return fLocale; }
    @Override
    public boolean equals(Object o) { return o instanceof DocLanguage && ((DocLanguage) o).fLocale.equals(fLocale); }
    @Override
    public int hashCode() { return fLocale.hashCode(); }
    @Override
    public String toString() { return fLocale.getLanguage(); }
}
