// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

import java.awt.Color;
import com.mathworks.services.Prefs;

/** One colour of a language's syntax highlighting, stored under its preference key. */
public class SyntaxHighlightingColor {
    private final String fPreferenceKey;
    private final String fDisplayName;
    private final Color fDefaultColor;

    public SyntaxHighlightingColor(String preferenceKey, String displayName, Color defaultColor) {
        fPreferenceKey = preferenceKey;
        fDisplayName = displayName;
        fDefaultColor = defaultColor;
    }

    public String getPreferenceKey() { return fPreferenceKey; }
    public String getDisplayName() { return fDisplayName; }
    public Color getDefaultColor() { return fDefaultColor; }
    public Color getCurrentColor() { return Prefs.getColorPref(fPreferenceKey, fDefaultColor); }
    public String toString() { return fDisplayName; }
}
