/*
 * Installs a gallery path configuration in UserAppToolSetFactory. The configuration points the
 * opened gallery at the My Apps path and the apps tab at its path constant, and names the tab
 * "apps".
 */
package com.mathworks.mde.apps;

import com.mathworks.appmanagement.AppGalleryPathConfiguration;
import com.mathworks.appmanagement.UserAppToolSetFactory;
import com.mathworks.mde.desk.AppGalleryConstants;

/**
 * Manages guide of "My Apps" gallery
 */
public final class UserAppGuide {
    private UserAppGuide(){}

    /**
     * Each call installs a new anonymous configuration, and its path methods return the constant
     * arrays directly.
     */
    public static void configure(){
        UserAppToolSetFactory.setAppGalleryPathConfiguration(new AppGalleryPathConfiguration(){
            @Override
            public String[] getPathToOpenedGallery() {
                return AppGalleryConstants.MY_APPS_PATH;
            }

            @Override
            public String[] getPathToAppsTab() {
                return AppGalleryConstants.APPS_TAB_PATH;
            }

            @Override
            public String getAppsTab() {
                return "apps";
            }
        });
    }
}
