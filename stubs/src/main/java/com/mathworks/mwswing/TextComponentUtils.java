// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class TextComponentUtils {

    /** The identifier (letters, digits, _ and .) at or before the caret; the selection if there is one and useSelection is true. */
    public static String getFunctionAtCaret(javax.swing.text.JTextComponent c, boolean useSelection) {
        if (useSelection && c.getSelectedText() != null && c.getSelectedText().trim().length() > 0) return c.getSelectedText().trim();
        String text = c.getText();
        int pos = Math.min(c.getCaretPosition(), text.length());
        int start = pos, end = pos;
        while (start > 0 && isIdentChar(text.charAt(start - 1))) start--;
        while (end < text.length() && isIdentChar(text.charAt(end))) end++;
        return start < end ? text.substring(start, end) : null;
    }

    private static boolean isIdentChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.';
    }
    public static class FullIdentifier {
        public int getStartPosition() { return 0; }
    public int getEndPosition() { return 0; }
    public java.lang.String getIdentifier() { return null; }
}
    public static java.lang.String getFunctionAt(java.lang.Object document, java.lang.Object position, boolean ignored) { return null; }
    public static com.mathworks.mwswing.TextComponentUtils.FullIdentifier getIdentifierTill(java.lang.Object document, java.lang.Object position, boolean ignored) throws javax.swing.text.BadLocationException { return null; }
}
