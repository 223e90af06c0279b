// Stand-in for the platform's VariableHighlightPrefs (com.mathworks.widgets.text.mcode.variables), written from its callers.
package com.mathworks.widgets.text.mcode.variables;

public class VariableHighlightPrefs {
    public static boolean isVariableQuickRename() { return false; }
    public static java.lang.Object setVariableQuickRename(boolean a0) { return null; }
}
