// Stand-in for the platform's widget library (com.mathworks.widgets): the code tokenizer, written from its callers.
package com.mathworks.widgets;

/**
 * Splits a line of code into tokens that the text tools colour: keywords, comments, strings,
 * unterminated strings, system commands and plain text. The state at the end of a line (an open
 * block comment) carries into the next through the last token.
 */
public class Tokenizer {
    /** One token: where it starts, its kind, and the colour preference that paints it (none for plain text). */
    public static class TokenInfo {
        private final int fOffset;
        private final String fKind;
        private final boolean fInBlockComment;
        private int fLength;
        private boolean fWhitespace;
        /** For a name or a separator (which have no colour kind): the name of its token ID. */
        private String fIdName;

        public TokenInfo(int offset, String kind, boolean inBlockComment) {
            fOffset = offset;
            fKind = kind;
            fInBlockComment = inBlockComment;
        }

        /** The kind of the token as an editor token ID (a name and a number). */
        public org.netbeans.editor.TokenID getTokenID() {
            return tokenID(fKind != null ? fKind : fIdName != null ? fIdName : fWhitespace ? null : "Text");
        }

        public int getOffset() {
            return fOffset;
        }

        public int getLength() {
            return fLength;
        }

        /** "Keywords", "Comments", "Strings", "UnterminatedStrings", "SystemCommands", or null for plain text. */
        public String getKind() {
            return fKind;
        }

        /** The colour of the token, or null for plain text. */
        public java.awt.Color getColor() {
            return fKind == null ? null : com.mathworks.services.ColorPrefs.getColorPref(getColorPreferenceName());
        }

        public String getColorPreferenceName() {
            return fKind == null ? null : "Colors_M_" + fKind;
        }

        boolean isInBlockComment() {
            return fInBlockComment;
        }
    }

    private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
            "break", "case", "catch", "classdef", "continue", "else", "elseif", "end", "for", "function", "global",
            "if", "otherwise", "parfor", "persistent", "return", "spmd", "switch", "try", "while", "methods",
            "properties", "events", "enumeration", "arguments"));

    public TokenInfo[] tokenize(String line) {
        return tokenize(line.toCharArray(), null);
    }

    public TokenInfo[] tokenize(char[] line) {
        return tokenize(line, null);
    }

    /** Tokenizes the line; previous is the last token of the line before (or null). */
    public TokenInfo[] tokenize(char[] s, TokenInfo previous) {
        java.util.List<TokenInfo> out = new java.util.ArrayList<TokenInfo>();
        int n = s.length;
        String trimmed = new String(s).trim();
        boolean inBlock = previous != null && previous.isInBlockComment();
        if (inBlock || trimmed.equals("%{")) {
            boolean stillIn = !trimmed.equals("%}");
            out.add(new TokenInfo(0, "Comments", stillIn));
            return withLengths(out, n);
        }
        int i = 0;
        boolean afterValue = false;
        while (i < n) {
            char c = s[i];
            int start = i;
            if (c == '\n') {
                // Text of several lines: each line break is a token of its own.
                out.add(new TokenInfo(start, "Newline", false));
                i++;
                afterValue = false;
            } else if (c == '%' || (c == '.' && i + 2 < n && s[i + 1] == '.' && s[i + 2] == '.')) {
                out.add(new TokenInfo(start, "Comments", false));
                // A comment ends at the end of its line.
                while (i < n && s[i] != '\n') i++;
                if (i >= n) break;
            } else if (c == '!' && new String(s, 0, i).trim().isEmpty()) {
                out.add(new TokenInfo(start, "SystemCommands", false));
                break;
            } else if (c == '"' || (c == '\'' && !afterValue)) {
                i++;
                boolean closed = false;
                while (i < n) {
                    if (s[i] == c) {
                        if (i + 1 < n && s[i + 1] == c) { i += 2; continue; }
                        closed = true;
                        i++;
                        break;
                    }
                    i++;
                }
                out.add(new TokenInfo(start, closed ? "Strings" : "UnterminatedStrings", false));
                afterValue = true;
            } else if (Character.isLetter(c)) {
                while (i < n && (Character.isLetterOrDigit(s[i]) || s[i] == '_')) i++;
                String word = new String(s, start, i - start);
                boolean keyword = KEYWORDS.contains(word) && !(start > 0 && s[start - 1] == '.');
                TokenInfo t = new TokenInfo(start, keyword ? "Keywords" : null, false);
                if (!keyword) t.fIdName = "Identifier";
                out.add(t);
                afterValue = !keyword;
            } else {
                i++;
                // Brackets, commas and dots are tokens of their own; other text runs join up.
                String separator = SEPARATORS.get(c);
                TokenInfo last = out.isEmpty() ? null : out.get(out.size() - 1);
                if (separator != null || last == null || last.getKind() != null || last.fIdName != null || last.fWhitespace != Character.isWhitespace(c)) {
                    TokenInfo t = new TokenInfo(start, null, false);
                    t.fWhitespace = Character.isWhitespace(c);
                    t.fIdName = separator;
                    out.add(t);
                }
                afterValue = Character.isDigit(c) || c == ')' || c == ']' || c == '}' || c == '.' || (Character.isWhitespace(c) && afterValue);
            }
        }
        return withLengths(out, n);
    }

    private static TokenInfo[] withLengths(java.util.List<TokenInfo> tokens, int lineLength) {
        for (int k = 0; k < tokens.size(); k++)
            tokens.get(k).fLength = (k + 1 < tokens.size() ? tokens.get(k + 1).fOffset : lineLength) - tokens.get(k).fOffset;
        return tokens.toArray(new TokenInfo[0]);
    }
    private static final java.util.Map<Character, String> SEPARATORS = new java.util.HashMap<Character, String>();
    private static final java.util.Map<String, org.netbeans.editor.TokenID> TOKEN_IDS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger(200);
    static {
        // The numbers that the callers compare with: a name 40, a comma 51, ( ) 52 53, [ ] 54 55, { } 56 57, whitespace 116.
        String[][] fixed = {{"Identifier", "40", null}, {"Comma", "51", ","}, {"OpenParen", "52", "("}, {"CloseParen", "53", ")"},
                {"OpenBracket", "54", "["}, {"CloseBracket", "55", "]"}, {"OpenBrace", "56", "{"}, {"CloseBrace", "57", "}"},
                {"Dot", null, "."}, {"Whitespace", "116", null}};
        for (String[] f : fixed) {
            if (f[1] != null) TOKEN_IDS.put(f[0], new org.netbeans.editor.BaseTokenID(f[0], Integer.parseInt(f[1])));
            if (f[2] != null) SEPARATORS.put(f[2].charAt(0), f[0]);
        }
    }
    /** The token ID of a kind of token; plain text (no kind) is "Whitespace". */
    public static org.netbeans.editor.TokenID tokenID(String kind) {
        String k = kind == null ? "Whitespace" : kind;
        return TOKEN_IDS.computeIfAbsent(k, n -> new org.netbeans.editor.BaseTokenID(n, NEXT_ID.getAndIncrement()));
    }
}
