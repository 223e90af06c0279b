/*
 * Supplies the font preference entry for the function browser: a localized display name, the
 * preference tag "FunctionBrowser", and the text font type as its default.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;

import java.util.ResourceBundle;

public class FunctionBrowserFontPrefs implements FontPrefsComponent {

    /**
     * Read once when the class loads, so a missing bundle or key fails class initialization with a
     * MissingResourceException.
     */
    static final String DISPLAY_NAME = ResourceBundle.getBundle("com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser").getString("hb.FunctionBrowser");

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String getFontPrefsTagName() {
        return "FunctionBrowser";
    }
    
    public FontPrefs.FontType getDefaultFont() {
        return FontPrefs.FontType.TEXT;
    }

}
