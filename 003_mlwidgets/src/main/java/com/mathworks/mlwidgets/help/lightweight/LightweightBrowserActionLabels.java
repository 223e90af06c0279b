/*
 * Maps browser toolbar action ids to localized alt-text labels from the lightweight help panel
 * resource bundle. Nine actions have a key; any other action gets an empty label.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.StandardHtmlActionId;

import java.util.ResourceBundle;

class LightweightBrowserActionLabels {

    /**
     * Loaded once at class initialization. If the bundle is missing, getBundle throws and the
     * class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = java.util.ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_LightweightHelpPanel");

    String getLabel(StandardHtmlActionId actionId) {
        String bundleKey = getResourceBundleKey(actionId);
        // ResourceBundle.getString throws MissingResourceException if one of the mapped keys is
        // absent from the bundle.
        return bundleKey == null ? "" : RESOURCE_BUNDLE.getString(bundleKey);
    }

    private static String getResourceBundleKey(StandardHtmlActionId actionId) {
        String bundleKey;
        // Switching on a null enum throws NullPointerException, so actionId must be non-null.
        switch (actionId) {
            case GO_BACK:
                bundleKey = "lightweighthelppanel.toolbar.button.back.alttext";
                break;
            case GO_FORWARD:
                bundleKey = "lightweighthelppanel.toolbar.button.forward.alttext";
                break;
            case RELOAD:
                bundleKey = "lightweighthelppanel.toolbar.button.refresh.alttext";
                break;
            case HOME:
                bundleKey = "lightweighthelppanel.toolbar.button.home.alttext";
                break;
            case COPY:
                bundleKey = "lightweighthelppanel.toolbar.button.copy.alttext";
                break;
            case PRINT:
                bundleKey = "lightweighthelppanel.toolbar.button.print.alttext";
                break;
            case FIND:
                bundleKey = "lightweighthelppanel.toolbar.button.find.alttext";
                break;
            case VIEW_SOURCE:
                bundleKey = "lightweighthelppanel.toolbar.button.pagesource.alttext";
                break;
            case SAVE_AS:
                bundleKey = "lightweighthelppanel.toolbar.button.saveas.alttext";
                break;
            // Any action id not listed above has no label, and the caller turns this into "".
            default:
                bundleKey = null;
        }
        return bundleKey;
    }
}
