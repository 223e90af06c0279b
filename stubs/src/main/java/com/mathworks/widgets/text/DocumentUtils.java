// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class DocumentUtils {
    public static int getLineNumberFromPosition(org.netbeans.editor.BaseDocument a0, java.lang.Object a1) { return 0; }
    public static java.lang.String getInitialWhitespaceOnLine(org.netbeans.editor.BaseDocument a0, int a1) { return null; }
    public static boolean isWithinInitialWhitespace(org.netbeans.editor.BaseDocument a0, int a1) { return false; }
    public static int getLineStartAfterWhitespace(org.netbeans.editor.BaseDocument a0, int a1) throws javax.swing.text.BadLocationException { return 0; }
}
