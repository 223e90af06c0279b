// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Keeps the zoom level of pages by context; the program installs its own. */
public abstract class ZoomSettingsManager {

    private static ZoomSettingsManager sInstance;

    public static synchronized void setInstance(ZoomSettingsManager manager) {
        sInstance = manager;
    }

    public abstract int getContextZoomLevel(String path);

    public abstract void saveZoomSetting(String path, int zoom);
}
