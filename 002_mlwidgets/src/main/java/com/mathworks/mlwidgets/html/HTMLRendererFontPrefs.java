package com.mathworks.mlwidgets.html;

/**
 * Font preference names used by the HTML renderer.
 */
public class HTMLRendererFontPrefs
{
    public static String getDisplayName()
    {
        // The display name comes from the resource bundle, so it is localized.
        return HTMLUtils.sRes.getString("html.font_preference_name");     //NON-NLS
    }

    public static String getFontPrefsTagName()
    {
        return "HTMLProportionalText";               //NON-NLS
    }

    public static String getDefaultFont()
    {
        return "CustomFont";                     //NON-NLS
    }

} // class
