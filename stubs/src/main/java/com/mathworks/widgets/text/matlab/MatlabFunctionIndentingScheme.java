// Stand-in for the platform's code text widgets (com.mathworks.widgets.text.matlab): how the bodies of functions are indented.
package com.mathworks.widgets.text.matlab;

public enum MatlabFunctionIndentingScheme {
    CLASSIC("ClassicFunctionIndent", "Classic: function bodies not indented"),
    INDENT_NESTED("IndentNestedFunctions", "Indent nested functions"),
    INDENT_ALL("IndentAllFunctions", "Indent all functions");

    private final String fInternalName;
    private final String fDisplayText;
    MatlabFunctionIndentingScheme(String internalName, String displayText) { fInternalName = internalName; fDisplayText = displayText; }
    public String getInternalName() { return fInternalName; }

    /** The text the preferences' choice list shows. */
    public String toString() { return fDisplayText; }
}
