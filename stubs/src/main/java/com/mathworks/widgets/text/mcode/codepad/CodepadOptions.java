// Stand-in for the platform's CodepadOptions (com.mathworks.widgets.text.mcode.codepad), written from its callers.
package com.mathworks.widgets.text.mcode.codepad;

public class CodepadOptions {
    public static java.lang.Object getHighlightingColor() { return null; }
    public static boolean isCodepadHighlightingOn() { return false; }
    public static boolean isCodeDividersOn() { return false; }
}
