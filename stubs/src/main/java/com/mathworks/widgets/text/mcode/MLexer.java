// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MLexer {
    /** True when the text is one expression: its brackets and quotes close, and no statement separator or assignment stands outside them. */
    public static boolean isExpression(java.lang.String text) {
        if (text == null || text.trim().isEmpty()) return false;
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char before = i > 0 ? text.charAt(i - 1) : ' ';
            if (c == '"' || c == '\'' && !(Character.isLetterOrDigit(before) || ")]}'._".indexOf(before) >= 0)) {
                int end = text.indexOf(c, i + 1);
                if (end < 0) return false;
                i = end;
            } else if ("([{".indexOf(c) >= 0) {
                depth++;
            } else if (")]}".indexOf(c) >= 0) {
                if (--depth < 0) return false;
            } else if (depth == 0 && (c == ';' || c == ',' || c == '\n' || c == '%'
                    || c == '=' && "=<>~".indexOf(before) < 0 && (i + 1 == text.length() || text.charAt(i + 1) != '='))) {
                return false;
            }
        }
        return depth == 0;
    }

    /** A message identifier: two or more parts of letters, digits and underscores (each starting with a letter), joined by colons. */
    public static boolean isValidMessageIdentifier(String id) {
        return id != null && id.matches("[A-Za-z][A-Za-z0-9_-]*(:[A-Za-z][A-Za-z0-9_-]*)+");
    }
}
