package com.mathworks.mlwidgets.prefs;

/**
 * Provides the class name of the figure style preference panel.
 */
public class FigureStyleOptionsFactory {
    /**
     * Returns the panel class as a name string, so this class has no compile-time link to it.
     */
    public static String getPreferencePanel(){
        return "com.mathworks.page.prefs.FigureStyleOptions";
    }
}
