/*
 * Describes the workspace's font preferences: a title loaded from resources, the fixed tag
 * "Workspace", and the text font type as the default.
 */
package com.mathworks.mde.workspace;

import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;

public class WorkspaceFontPrefs implements FontPrefsComponent {

    /**
     * Resolved once at class load, so every getDisplayName call returns this same string.
     */
    final static String DISPLAY_NAME = WorkspaceBrowserResources.getResource("prefs.panelTitle");

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String getFontPrefsTagName() {
        return "Workspace";
    }

    public FontPrefs.FontType getDefaultFont() {
        return FontPrefs.FontType.TEXT;
    }
}
