// Stand-in for the platform's com.mathworks.help.helpui class HelpBrowserUtils, written from its callers.
package com.mathworks.help.helpui;

public class HelpBrowserUtils {
    /** The image imageName in the class-path folder directoryPath, or null where there is none. */
    public static java.net.URL getImageURL(java.lang.String directoryPath, java.lang.String imageName) { return HelpBrowserUtils.class.getResource(directoryPath + "/" + imageName); }
    /** The documentation language of the locale's language (ENGLISH itself for English); the default language for no locale. */
    public static com.mathworks.helpsearch.DocLanguage getDocLanguageForLocale(java.util.Locale locale) {
        if (locale == null) return com.mathworks.helpsearch.DocLanguage.getDefault();
        com.mathworks.helpsearch.DocLanguage language = new com.mathworks.helpsearch.DocLanguage(locale);
        return language.equals(com.mathworks.helpsearch.DocLanguage.ENGLISH) ? com.mathworks.helpsearch.DocLanguage.ENGLISH : language;
    }
    public static boolean isWebAddress(java.lang.String address) { return false; }
    public static java.lang.String getString(java.lang.String key) { return null; }

    /** The decoded value of the named query parameter of a location, or null when it has none. */
    public static java.lang.String getQueryStringValue(java.lang.String url, java.lang.String name) {
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return null;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if ((eq >= 0 ? pair.substring(0, eq) : pair).equals(name)) {
                try {
                    return eq >= 0 ? java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    /** The location of a page of a product's documentation: doc root, product folder, page path. */
    public static java.lang.String buildDocumentationPath(java.lang.String docRoot, com.mathworks.helpsearch.product.DocProduct product, java.lang.String path) {
        StringBuilder sb = new StringBuilder(docRoot == null ? "" : docRoot);
        if (product != null && product.getShortName() != null) {
            sb.append(sb.length() == 0 || sb.charAt(sb.length() - 1) == '/' ? "" : "/").append(product.getShortName());
        }
        if (path != null) {
            sb.append(sb.length() == 0 || sb.charAt(sb.length() - 1) == '/' ? "" : "/").append(path);
        }
        return sb.toString();
    }
}
