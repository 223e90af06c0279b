// Stand-in for the platform's file utilities (com.mathworks.fileutils), written from its callers.
package com.mathworks.fileutils;

import java.util.Locale;

/** Rules for file names as the user types and sees them. */
public final class UIFileUtils {
    private UIFileUtils() {
    }

    /**
     * Checks the characters of a new file name: null when they are allowed, else a message that
     * says what is wrong (a separator, a character the file systems refuse, or a blank name).
     */
    public static String validateNameChars(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "The name is empty.";
        }
        for (char c : name.toCharArray()) {
            if (c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>'
                    || c == '|' || c < ' ') {
                return "A name cannot contain the character '" + (c < ' ' ? "\\u" + Integer.toHexString(c) : String.valueOf(c)) + "'.";
            }
        }
        if (name.equals(".") || name.equals("..")) {
            return "The name cannot be '" + name + "'.";
        }
        return null;
    }

    /** Orders names as the file browser shows them: ignoring case, numbers by value. */
    public static int compareFileNamesForDisplay(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                String na = a.substring(si, i).replaceFirst("^0+(?=.)", "");
                String nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
                if (na.length() != nb.length()) {
                    return na.length() - nb.length();
                }
                int c = na.compareTo(nb);
                if (c != 0) {
                    return c;
                }
            } else {
                int c = Character.toLowerCase(ca) - Character.toLowerCase(cb);
                if (c != 0) {
                    return c;
                }
                i++;
                j++;
            }
        }
        int rest = (a.length() - i) - (b.length() - j);
        return rest != 0 ? rest : a.toLowerCase(Locale.ENGLISH).compareTo(b.toLowerCase(Locale.ENGLISH));
    }
}
