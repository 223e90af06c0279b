// Stand-in for the platform's text widgets (com.mathworks.widgets.text): the editor's preferences, read from the preference store with the editor's defaults.
package com.mathworks.widgets.text;

import com.mathworks.services.Prefs;

public class EditorPrefsAccessor {
    private static final java.awt.Font CODE_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12);

    public static boolean isCodeFoldingEnabled() { return Prefs.getBooleanPref("EditorCodeFolding", true); }
    public static java.awt.Font getFont() { return Prefs.getFontPref("EditorFont", CODE_FONT); }
    public static java.awt.Font getPrintingBodyFont() { return Prefs.getFontPref("EditorPrintBodyFont", CODE_FONT); }
    public static java.awt.Font getPrintingHeaderFont() { return Prefs.getFontPref("EditorPrintHeaderFont", CODE_FONT.deriveFont(java.awt.Font.BOLD)); }
    public static int getPrintOptions() { return Prefs.getIntegerPref("EditorPrintOptions", 0); }
    public static boolean getShowLineNumbers() { return Prefs.getBooleanPref("EditorShowLineNumbers", true); }
    public static int getSpacesPerTab() { return Prefs.getIntegerPref("EditorSpacesPerTab", 4); }
    public static int getSpacesPerIndent() { return Prefs.getIntegerPref("EditorSpacesPerIndent", 4); }
    public static com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme getMatlabIndentingScheme() {
        String name = Prefs.getStringPref("EditorMFunctionIndentType", com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme.CLASSIC.getInternalName());
        for (com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme s : com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme.values())
            if (s.getInternalName().equals(name)) return s;
        return com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme.CLASSIC;
    }
    public static boolean isTabChangedToSpaces() { return Prefs.getBooleanPref("EditorTabsToSpaces", true); }
    public static boolean isEmacsStyleTab() { return Prefs.getBooleanPref("EditorEmacsTab", false); }
    public static boolean isHighlightCaretRow() { return Prefs.getBooleanPref("Editorhighlight-caret-row-boolean", false); }
    public static java.awt.Color getHighlightCaretRowColor() { return Prefs.getColorPref("Editorhighlight-caret-row-boolean-color", new java.awt.Color(232, 242, 254)); }
    public static boolean isTextLimitOn() { return Prefs.getBooleanPref("EditorRightTextLineVisible", true); }
    public static int getTextLimit() { return Prefs.getIntegerPref("EditorRightTextLineLimit", 75); }
    public static int getTextLimitLineWidth() { return Prefs.getIntegerPref("EditorRightTextLimitLineWidth", 1); }
    public static java.awt.Color getTextLimitLineColor() { return Prefs.getColorPref("EditorRightTextLimitLineColor", java.awt.Color.lightGray); }
    public static boolean isMLintEnabled() { return Prefs.getBooleanPref("EditorMLintEnabled", true); }
    public static Object getMLintUnderlining() { return Prefs.getStringPref("EditorMLintUnderlining", "underline"); }
}
