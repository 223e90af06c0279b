// Stand-in for the platform's util classes (com.mathworks.util), written from their callers.
package com.mathworks.util;

public class HTMLUtils {
    public static java.util.List<java.lang.Integer> findMatchingInText(java.lang.String text, java.lang.String term) { return null; }
    public static java.lang.Object convertColorToHex(java.awt.Color color) { return null; }
}
