/*
 * Looks up localized strings by key in the inspector's resource bundle, loading the bundle on the
 * first call and keeping it in a static field for later calls.
 */
package com.mathworks.mlwidgets.inspector;

import java.util.ResourceBundle;

public class PropertyViewUtils {

    private static final String RES =
            "com.mathworks.mlwidgets.inspector.resources.RES_PropView";

    private static ResourceBundle sBundle = null;

    public static String getResource(String str) {
        String str_res = null;

        if (sBundle == null)
            sBundle = ResourceBundle.getBundle(RES);

        // An unknown key makes getString throw MissingResourceException rather than return null.
        if (sBundle != null)
            str_res = sBundle.getString(str);

        return str_res;
    }
}
