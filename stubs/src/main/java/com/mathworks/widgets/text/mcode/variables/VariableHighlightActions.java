// Stand-in for the platform's VariableHighlightActions (com.mathworks.widgets.text.mcode.variables), written from its callers.
package com.mathworks.widgets.text.mcode.variables;

public class VariableHighlightActions {
    /** The keystroke bound to "highlight variable" as text, or "" when none is bound. */
    public static String getHighlightKeystroke() {
        return com.mathworks.services.Prefs.getStringPref("Editor.VariableHighlighting.Keystroke", "");
    }

}
