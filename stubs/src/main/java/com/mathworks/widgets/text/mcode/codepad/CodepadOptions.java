// Stand-in for the platform's CodepadOptions (com.mathworks.widgets.text.mcode.codepad), written from its callers.
package com.mathworks.widgets.text.mcode.codepad;

public class CodepadOptions {
    /** The background colour of the current code section (preference "Editorhighlight-lines"). */
    public static java.awt.Color getHighlightingColor() {
        return com.mathworks.services.Prefs.getColorPref("Editorhighlight-lines", getDefaultHighlightingColor());
    }
    public static boolean isCodepadHighlightingOn() { return com.mathworks.services.Prefs.getBooleanPref("EditorCodepadHighVisible", true); }
    public static boolean isCodeDividersOn() { return com.mathworks.services.Prefs.getBooleanPref("EditorCodeBlockDividers", true); }

    public static java.awt.Color getDefaultHighlightingColor() { return new java.awt.Color(255, 255, 215); }

    /** Stores whether the current section is highlighted, in which colour, and whether section dividers are drawn. */
    public static void setCodepadDisplayOptions(boolean highlight, java.awt.Color color, boolean dividers) {
        com.mathworks.services.Prefs.setBooleanPref("EditorCodepadHighVisible", highlight);
        if (color != null) com.mathworks.services.Prefs.setColorPref("Editorhighlight-lines", color);
        com.mathworks.services.Prefs.setBooleanPref("EditorCodeBlockDividers", dividers);
    }
}
