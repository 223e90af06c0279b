package com.mathworks.mlwidgets.graphics;

import java.util.ResourceBundle;

/**
 * This class holds a reference to the color picker resource bundle.
 */
public class ColorPickerResources {

    /**
     * Loaded lazily on first use and then reused; there is no synchronization, so concurrent first
     * calls may each load the bundle.
     */
    private static ResourceBundle sRes;

    /**
     * creates a new bundle reference if not exists, else return the existing one.
     */
    public static ResourceBundle getBundle() {

        if (sRes != null) return sRes;
        String anchorBundleName = "com.mathworks.mlwidgets.graphics.resources.RES_ColorPicker";
        // Throws MissingResourceException if the bundle cannot be found, leaving sRes null so a
        // later call tries again.
        sRes = ResourceBundle.getBundle(anchorBundleName);
        return sRes;

    }
}
