// Stand-in for the platform's code text widgets (com.mathworks.widgets.text.matlab): how the bodies of functions are indented.
package com.mathworks.widgets.text.matlab;

public enum MatlabFunctionIndentingScheme {
    CLASSIC("ClassicFunctionIndent"), INDENT_NESTED("IndentNestedFunctions"), INDENT_ALL("IndentAllFunctions");

    private final String fInternalName;
    MatlabFunctionIndentingScheme(String internalName) { fInternalName = internalName; }
    public String getInternalName() { return fInternalName; }
}
