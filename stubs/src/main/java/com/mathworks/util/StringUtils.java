// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class StringUtils {
    /**
     * This stub returns fixed values whatever the text: startsWith false, replaceAllStrings null,
     * isEmpty false, unlike the platform's versions, which examine it.
     */
    public static boolean startsWith(java.lang.String text, java.lang.String prefix, int offset, boolean caseSensitive) { return false; }
    public static java.lang.String replaceAllStrings(java.lang.String text, java.lang.String target, java.lang.String replacement) { return null; }
    public static boolean isEmpty(java.lang.String text) { return false; }

    public static boolean isWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** ' -> '' */
    public static String quoteSingleQuotes(String s) {
        return s.replace("'", "''");
    }

    /** The start and end of the first match of the regular expression at or after from; {-1, -1} when there is none (the callers test for -1). */
    public static int[] findPattern(String regex, int from, CharSequence text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
        return from >= 0 && from <= text.length() && m.find(from) ? new int[]{m.start(), m.end()} : new int[]{-1, -1};
    }

    public static int[] findPattern(String regex, int from, String text) {
        return findPattern(regex, from, (CharSequence) text);
    }

    /** Breaks the text into lines of at most width characters, at spaces where it can. */
    public static String insertLineBreaks(String text, int width) {
        if (text == null || width <= 0) return text;
        StringBuilder out = new StringBuilder();
        int lineLen = 0;
        for (String word : text.split(" ", -1)) {
            if (lineLen > 0 && lineLen + 1 + word.length() > width) {
                out.append('\n');
                lineLen = 0;
            } else if (out.length() > 0) {
                out.append(' ');
                lineLen++;
            }
            out.append(word);
            lineLen += word.length();
        }
        return out.toString();
    }

    /** The parts of the string between the delimiters (each character of delim is one); empty parts are dropped. */
    public static String[] stringToArray(String s, String delim) {
        if (s == null) return new String[0];
        java.util.StringTokenizer t = new java.util.StringTokenizer(s, delim);
        String[] parts = new String[t.countTokens()];
        for (int i = 0; i < parts.length; i++) parts[i] = t.nextToken();
        return parts;
    }
}
