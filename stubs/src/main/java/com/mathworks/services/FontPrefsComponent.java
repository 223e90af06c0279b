// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public interface FontPrefsComponent {

    String getDisplayName();

    String getFontPrefsTagName();

    FontPrefs.FontType getDefaultFont();
}
