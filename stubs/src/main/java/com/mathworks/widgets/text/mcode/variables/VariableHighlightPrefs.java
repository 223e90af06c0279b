// Stand-in for the platform's VariableHighlightPrefs (com.mathworks.widgets.text.mcode.variables), written from its callers.
package com.mathworks.widgets.text.mcode.variables;

public class VariableHighlightPrefs {
    public static final java.awt.Color DEFAULT_VAR_HIGHLIGHT_COLOR = new java.awt.Color(217, 234, 255);
    public static final java.awt.Color NONLOCAL_VAR_TEXT_COLOR_DEFAULT = new java.awt.Color(0, 163, 163);

    /** The colour that marks the other uses of the variable under the caret. */
    public static java.awt.Color getPreferredHighlightColor() {
        return com.mathworks.services.Prefs.getColorPref("Editor.VariableHighlighting.Color", DEFAULT_VAR_HIGHLIGHT_COLOR);
    }

    /** Whether uses are marked as the caret moves (otherwise only on the highlight keystroke). */
    public static boolean isAutoHighlighting() {
        return com.mathworks.services.Prefs.getBooleanPref("Editor.VariableHighlighting.Automatic", true);
    }

    /** The text colour of variables shared with nested functions. */
    public static java.awt.Color getPreferredNonlocalVariableTextColor() {
        return com.mathworks.services.Prefs.getColorPref("Editor.NonlocalVariableHighlighting.TextColor", NONLOCAL_VAR_TEXT_COLOR_DEFAULT);
    }

    public static void setAutoHighlighting(boolean automatic) {
        com.mathworks.services.Prefs.setBooleanPref("Editor.VariableHighlighting.Automatic", automatic);
    }

    public static void setNonlocalVariableHighlightingEnabled(boolean enabled) {
        com.mathworks.services.Prefs.setBooleanPref("Editor.NonlocalVariableHighlighting", enabled);
    }

    public static boolean isNonlocalVariableHighlightingEnabled() {
        return com.mathworks.services.Prefs.getBooleanPref("Editor.NonlocalVariableHighlighting", true);
    }

    public static boolean isVariableQuickRename() { return false; }
    public static java.lang.Object setVariableQuickRename(boolean enabled) { return null; }
}
