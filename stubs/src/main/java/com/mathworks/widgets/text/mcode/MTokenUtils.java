// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTokenUtils {
    /**
     * Fixed 0 in this stub whatever the position, as is the end below; the platform works both out
     * from the document.
     */
    public static int getMLineStart(org.netbeans.editor.BaseDocument document, int position) { return 0; }
    public static int getMLineEnd(org.netbeans.editor.BaseDocument document, int position) { return 0; }
    public static boolean isIdentifier(org.netbeans.editor.BaseDocument document, int start, int end) throws javax.swing.text.BadLocationException { return false; }
}
