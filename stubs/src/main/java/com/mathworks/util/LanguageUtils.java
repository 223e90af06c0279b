// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class LanguageUtils {
    /** The locale of a language string such as "en", "en_US" or "ja-JP"; null for null. */
    public static java.util.Locale createLocaleForLangLocaleString(java.lang.String s) {
        if (s == null) return null;
        String[] p = s.trim().split("[_-]");
        return p.length == 1 ? new java.util.Locale(p[0]) : p.length == 2 ? new java.util.Locale(p[0], p[1]) : new java.util.Locale(p[0], p[1], p[2]);
    }
    /** The language of the documentation: the user locale's language. */
    public static java.lang.String getHelpLanguage() { return java.util.Locale.getDefault().getLanguage(); }
    public static boolean isCJK() { return false; }
}
