// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MLexer {
    public static boolean isExpression(java.lang.String a0) { return false; }

    /** A message identifier: two or more parts of letters, digits and underscores (each starting with a letter), joined by colons. */
    public static boolean isValidMessageIdentifier(String id) {
        return id != null && id.matches("[A-Za-z][A-Za-z0-9_-]*(:[A-Za-z][A-Za-z0-9_-]*)+");
    }
}
