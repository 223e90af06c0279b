/*
 * Looks up explorer strings in one resource bundle loaded at class initialization; a missing key
 * throws MissingResourceException.
 */
package com.mathworks.mlwidgets.explorer.model;

import java.util.ResourceBundle;

public final class ExplorerResources {
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.explorer.resources.RES_Explorer");

    private ExplorerResources() {
    } // statics only

    public static String getString(String sKey) {
        return sRes.getString(sKey);
    }
}
