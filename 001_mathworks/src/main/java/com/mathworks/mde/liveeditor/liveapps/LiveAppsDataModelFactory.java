/*
 * Lazily creates one shared LiveAppsDataModel on the first call and returns that same instance on
 * every later call.
 */
package com.mathworks.mde.liveeditor.liveapps;

public class LiveAppsDataModelFactory {

    private static LiveAppsDataModel fLiveAppsGalleryManager = null;

    public static LiveAppsDataModel getInstance() {
        if (fLiveAppsGalleryManager == null) {
            fLiveAppsGalleryManager = new LiveAppsDataModel();
        }

        return fLiveAppsGalleryManager;
    }

}
