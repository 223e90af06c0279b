// Stand-in for the platform's app management (com.mathworks.appmanagement), written from its callers.
package com.mathworks.appmanagement;

/** Where the apps gallery lives in the toolstrip. */
public interface AppGalleryPathConfiguration {
    String[] getPathToOpenedGallery();
    String[] getPathToAppsTab();
    String getAppsTab();
}
