// Stand-in for the platform's KeyStrokeUtils (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyStrokeUtils {
    public static java.lang.String translateKeyStrokes(com.mathworks.mwswing.binding.KeyStrokeList a0) { return null; }
    public static java.lang.String appendShortcut(java.lang.String a0, java.lang.Object a1) { return null; }
    public static javax.swing.KeyStroke createKeyStroke(int a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6) { return null; }
}
