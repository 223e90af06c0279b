// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MLexer {
    public static boolean isExpression(java.lang.String a0) { return false; }
}
