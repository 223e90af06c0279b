// Stand-in for the platform's EditorPrefsAccessor (com.mathworks.widgets.text), written from its callers.
package com.mathworks.widgets.text;

public class EditorPrefsAccessor {
    public static boolean isCodeFoldingEnabled() { return false; }
    public static java.awt.Font getFont() { return null; }
    public static java.awt.Font getPrintingBodyFont() { return null; }
    public static java.awt.Font getPrintingHeaderFont() { return null; }
    public static int getPrintOptions() { return 0; }
    public static boolean getShowLineNumbers() { return false; }
    public static int getSpacesPerTab() { return 0; }
    public static int getSpacesPerIndent() { return 0; }
    public static com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme getMatlabIndentingScheme() { return null; }
    public static boolean isTabChangedToSpaces() { return false; }
    public static boolean isEmacsStyleTab() { return false; }
    public static boolean isHighlightCaretRow() { return false; }
    public static java.awt.Color getHighlightCaretRowColor() { return null; }
    public static boolean isTextLimitOn() { return false; }
    public static int getTextLimit() { return 0; }
    public static int getTextLimitLineWidth() { return 0; }
    public static java.awt.Color getTextLimitLineColor() { return null; }
    public static boolean isMLintEnabled() { return false; }
    public static java.lang.Object getMLintUnderlining() { return null; }
}
