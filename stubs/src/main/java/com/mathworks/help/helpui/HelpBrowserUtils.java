// Stand-in for the platform's com.mathworks.help.helpui class HelpBrowserUtils, written from its callers.
package com.mathworks.help.helpui;

public class HelpBrowserUtils {
    public static java.net.URL getImageURL(java.lang.String a0, java.lang.String a1) { return null; }
    public static com.mathworks.helpsearch.DocLanguage getDocLanguageForLocale(java.util.Locale a0) { return null; }
    public static boolean isWebAddress(java.lang.String a0) { return false; }
    public static java.lang.String getString(java.lang.String a0) { return null; }
}
