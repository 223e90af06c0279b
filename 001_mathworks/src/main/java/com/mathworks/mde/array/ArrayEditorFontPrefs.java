package com.mathworks.mde.array;

import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;

/**
 * Responsible for registering the key for the Array Editor's font preferences with the FontPrefs 
 * service
 * <p>Changing this class will change the key displayed in the FontPrefs UI.</p>
 */
public class ArrayEditorFontPrefs implements FontPrefsComponent {

    /**
     * Resolved once when the class loads; this is the name shown in the font preferences UI.
     */
    static final String DISPLAY_NAME = ArrayUtils.getResource("alert.Title");
    
    //--------------------------------------------------------------------------------------------//
    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }
    
    //--------------------------------------------------------------------------------------------//
    @Override
    public FontPrefs.FontType getDefaultFont() {
        return FontPrefs.FontType.TEXT;

    }
    
    //--------------------------------------------------------------------------------------------//
    @Override
    public String getFontPrefsTagName() {
        // Tag under which the font choice is stored; changing it loses the fonts users have saved.
        return "VariableEditor";
    }
}
