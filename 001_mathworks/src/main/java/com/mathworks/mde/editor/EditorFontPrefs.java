/*
 * Registers the editor with the font preferences: a display name from the text resource bundle,
 * the "Editor" tag, and the code font as the default.
 */
package com.mathworks.mde.editor;

import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;

import java.util.ResourceBundle;

public class EditorFontPrefs implements FontPrefsComponent {

    private static ResourceBundle sRes;
    static {
        // Loaded once at class initialization. A missing bundle makes class initialization fail.
        sRes = java.util.ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
    }

    public EditorFontPrefs() {
    }


    public String getDisplayName() {
        return sRes.getString("editor.name");
    }

    public String getFontPrefsTagName() {
        return "Editor";
    }

    public FontPrefs.FontType getDefaultFont() {
        return FontPrefs.FontType.CODE;
    }

}
