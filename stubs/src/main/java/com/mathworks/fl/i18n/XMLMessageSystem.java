// Stand-in for the platform's message catalog (com.mathworks.fl.i18n), written from its callers.
package com.mathworks.fl.i18n;

public class XMLMessageSystem {
    /** The message catalog of the id in the default locale. */
    public static java.util.ResourceBundle getBundle(String id) {
        return getBundle(id, java.util.Locale.getDefault());
    }

    /** The message catalog of the id ("product:component:catalog"), from the class path; an empty bundle when there is none. */
    public static java.util.ResourceBundle getBundle(String id, java.util.Locale locale) {
        String name = "resources." + id.replace(':', '.');
        try {
            return java.util.ResourceBundle.getBundle(name, locale);
        } catch (java.util.MissingResourceException e) {
            return new java.util.ListResourceBundle() {
                protected Object[][] getContents() {
                    return new Object[0][];
                }
            };
        }
    }
}
