// Stand-in for the platform's branding (com.mathworks.services), written from its callers.
package com.mathworks.services;

/** The product's name as the windows show it. */
public class Branding {
    /** The main window's title: the system property "desktop.title", else "Desktop". */
    public static String getMatlabTitle() {
        return System.getProperty("desktop.title", "Desktop");
    }
}
