package com.mathworks.mde.webbrowser;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Resources, names and icons shared by the web browser package.
 * They are not meant for the general public.
 *
 */
public class WebBrowserUtils {
    private static final String RESDIR = "com.mathworks.mde.webbrowser.resources.";
    /**
     * Loaded once when the class initializes; a missing bundle fails class loading with
     * MissingResourceException.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_WebBrowser");
    
    /**
     * Plain text, not taken from the resource bundle, so it is not localized.
     */
    private static String sWebGroupName = "Web Browser";
    
    private WebBrowserUtils() {
        // Hide constructor
    }

    static String getWebGroupName() {
        return sWebGroupName; 
    }

    /**
     * Windows gets the 32x32 icon, every other platform the 48x48 one.
     */
    static Icon getIcon() {
        if (PlatformInfo.isWindows()) {
            return CommonIcon.WEB_32x32.getIcon();
        } else {
            return CommonIcon.WEB_48x48.getIcon();
        }
    }

    static Icon getSmallIcon() {
        return CommonIcon.WEB.getIcon();
    }

}
