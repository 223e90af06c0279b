// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class MWEditorUIUtils {
    public static javax.swing.text.View getRootView(javax.swing.text.JTextComponent a0) { return null; }
    public static int getRowStartFromPoint(java.awt.Point a0, java.lang.Object a1) { return 0; }
    public static int getRowEndWithEOLFromPoint(java.awt.Point a0, java.lang.Object a1) { return 0; }
    public static int convertLineNbrToY(int a0, java.lang.Object a1) throws javax.swing.text.BadLocationException { return 0; }
    public static int getViewIndexFromY(int a0, java.lang.Object a1) { return 0; }
}
