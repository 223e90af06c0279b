// Stand-in for the platform's app management (com.mathworks.appmanagement), written from its callers.
package com.mathworks.appmanagement;

/** Keeps where the user's apps are shown in the toolstrip. */
public class UserAppToolSetFactory {
    private static volatile AppGalleryPathConfiguration sConfiguration;

    public static void setAppGalleryPathConfiguration(AppGalleryPathConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static AppGalleryPathConfiguration getAppGalleryPathConfiguration() {
        return sConfiguration;
    }
}
