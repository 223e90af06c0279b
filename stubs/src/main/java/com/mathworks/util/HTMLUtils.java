// Stand-in for the platform's util classes (com.mathworks.util), written from their callers.
package com.mathworks.util;

public class HTMLUtils {
    public static java.util.List<java.lang.Integer> findMatchingInText(java.lang.String a0, java.lang.String a1) { return null; }
    public static java.lang.Object convertColorToHex(java.awt.Color a0) { return null; }
}
