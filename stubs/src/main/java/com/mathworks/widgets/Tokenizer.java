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
        /** The colours of a language other than the engine's; null for the engine's language. */
        private com.mathworks.matlab.api.editor.EditorSyntaxHighlighting fHighlighting;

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
            if (fKind != null && fHighlighting != null) return highlightingColor().getCurrentColor();
            return fKind == null ? null : com.mathworks.services.ColorPrefs.getColorPref(getColorPreferenceName());
        }

        public String getColorPreferenceName() {
            if (fKind != null && fHighlighting != null) return highlightingColor().getPreferenceKey();
            return fKind == null ? null : "Colors_M_" + fKind;
        }

        private com.mathworks.matlab.api.editor.SyntaxHighlightingColor highlightingColor() {
            for (com.mathworks.matlab.api.editor.SyntaxHighlightingColor c : fHighlighting.getColors()) {
                if (c.getPreferenceKey().endsWith(fKind)) return c;
            }
            throw new IllegalStateException(fKind);
        }

        boolean isInBlockComment() {
            return fInBlockComment;
        }
    }

    private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
            "break", "case", "catch", "classdef", "continue", "else", "elseif", "end", "for", "function", "global",
            "if", "otherwise", "parfor", "persistent", "return", "spmd", "switch", "try", "while", "methods",
            "properties", "events", "enumeration", "arguments"));

    private final com.mathworks.matlab.api.editor.EditorSyntaxHighlighting fHighlighting;
    private final String fLineComment;
    private final String fBlockOpen;
    private final String fBlockClose;
    private final boolean fIgnoreCase;
    private final java.util.Set<String> fKeywords;

    /** The tokenizer of the engine's language. */
    public Tokenizer() {
        this(null, null, null, null, false, "");
    }

    /**
     * The tokenizer of another language, coloured by its highlighting: a line comment starts with lineComment, a
     * block comment runs from blockOpen to blockClose (null where the language has none), strings are in double or
     * single quotes, and the keywords are words ("#include", "%if" and "$display" with their first sign; "<" stands
     * for every tag name).
     */
    Tokenizer(com.mathworks.matlab.api.editor.EditorSyntaxHighlighting highlighting, String lineComment, String blockOpen,
              String blockClose, boolean ignoreCase, String keywords) {
        fHighlighting = highlighting;
        fLineComment = lineComment;
        fBlockOpen = blockOpen;
        fBlockClose = blockClose;
        fIgnoreCase = ignoreCase;
        fKeywords = new java.util.HashSet<String>(java.util.Arrays.asList(keywords.split(" ")));
    }

    public TokenInfo[] tokenize(String line) {
        return tokenize(line.toCharArray(), null);
    }

    public TokenInfo[] tokenize(char[] line) {
        return tokenize(line, null);
    }

    /** Tokenizes the line; previous is the last token of the line before (or null). */
    public TokenInfo[] tokenize(char[] s, TokenInfo previous) {
        if (fHighlighting != null) return tokenizeOther(s, previous);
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

    /** Tokenizes a line of another language: comments, strings, keywords and plain text. */
    private TokenInfo[] tokenizeOther(char[] s, TokenInfo previous) {
        java.util.List<TokenInfo> out = new java.util.ArrayList<TokenInfo>();
        String line = new String(s);
        int n = s.length;
        int i = previous != null && previous.isInBlockComment() ? blockComment(out, line, 0, 0) : 0;
        while (i < n) {
            char c = s[i];
            int start = i;
            int lead = Character.isLetter(c) || c == '_' ? 0 : "#%$<".indexOf(c) < 0 ? -1 : c == '<' && i + 1 < n && s[i + 1] == '/' ? 2 : 1;
            if (fLineComment != null && line.startsWith(fLineComment, i)) {
                add(out, start, "Comments", false);
                i = n;
            } else if (fBlockOpen != null && line.startsWith(fBlockOpen, i)) {
                i = blockComment(out, line, i, i + fBlockOpen.length());
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < n && s[i] != c) i += s[i] == '\\' ? 2 : 1;
                i = Math.min(n, i + 1);
                add(out, start, "Strings", false);
            } else if (lead >= 0 && i + lead < n && (Character.isLetter(s[i + lead]) || s[i + lead] == '_')) {
                i += lead;
                while (i < n && (Character.isLetterOrDigit(s[i]) || s[i] == '_')) i++;
                String word = fIgnoreCase ? line.substring(start, i).toLowerCase() : line.substring(start, i);
                boolean keyword = fKeywords.contains(word) || c == '<' && fKeywords.contains("<");
                if (keyword || out.isEmpty() || out.get(out.size() - 1).getKind() != null) add(out, start, keyword ? "Keywords" : null, false);
            } else {
                i++;
                if (out.isEmpty() || out.get(out.size() - 1).getKind() != null) add(out, start, null, false);
            }
        }
        return withLengths(out, n);
    }

    /** Adds a block comment whose text starts at from (its opening sign at start); gives the position after its end. */
    private int blockComment(java.util.List<TokenInfo> out, String line, int start, int from) {
        int end = line.indexOf(fBlockClose, from);
        add(out, start, "Comments", end < 0);
        return end < 0 ? line.length() : end + fBlockClose.length();
    }

    private void add(java.util.List<TokenInfo> out, int start, String kind, boolean inBlockComment) {
        TokenInfo t = new TokenInfo(start, kind, inBlockComment);
        t.fHighlighting = fHighlighting;
        out.add(t);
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
