/*
 * Lazily loads the plot widgets' string resource bundle once and hands the same cached instance to
 * every later caller.
 */
package com.mathworks.mlwidgets.graphics;

import java.util.ResourceBundle;

/**
 * Static accessor for the resource bundle.
 */
public class PlotWidgetsResources {


    private static ResourceBundle sRes;

    public static ResourceBundle getBundle() {
        // Only the first call performs the lookup; after that the stored bundle is returned.
        if (sRes == null) {
            sRes = ResourceBundle.getBundle
                    ("com.mathworks.mlwidgets.graphics.resources.RES_PlotWidgets");
        }
        return sRes;
    }

}
