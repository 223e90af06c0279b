/*
 * Loads the Array Editor resource bundle on first use and caches it in a static field for later
 * calls.
 */
package com.mathworks.mde.array;

import java.util.ResourceBundle;

/**
 * Array Editor resources from RES_Array.properties file
 */
class ArrayEditorResources {
    private static ResourceBundle sRes;
    
    public static ResourceBundle getBundle() {
        if (sRes == null) {
            // If the bundle is absent, getBundle throws MissingResourceException and sRes stays
            // null.
            sRes = ResourceBundle.getBundle("com.mathworks.mde.array.resources.RES_Array");
        }
        return sRes;
    }
}
