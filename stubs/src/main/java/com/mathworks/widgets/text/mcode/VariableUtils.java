// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class VariableUtils {
    public static boolean isAssignment(com.mathworks.widgets.text.mcode.MTree.Node node) { return false; }
    public static boolean isNonlocal(com.mathworks.widgets.text.mcode.MTree.Node node) { return false; }
}
