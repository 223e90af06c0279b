// Stand-in for the platform's editor classes (com.mathworks.widgets.editor), written from their callers:
// which kind of code a text holds (script, function or class), found from its first code line.
package com.mathworks.widgets.editor;

public class LiveCodeUtils {
    public static class MFileTypeUnsupportedException extends Exception {
        private final String fType;
        public MFileTypeUnsupportedException(String type) { super("Unsupported file type: " + type); fType = type; }
        public java.lang.String getMFileType() { return fType; }
    }
    public static final String SCRIPT = "script";
    public static final String FUNCTION = "function";
    public static final String CLASS = "class";
    public static final String UNKNOWN = "unknown";

    /** The kind of code: the keyword of the first line that is not blank or a comment. */
    public static java.lang.String getFileType(java.lang.String content) {
        if (content == null) return UNKNOWN;
        boolean inBlock = false;
        for (String line : content.split("\r\n|\r|\n")) {
            String t = line.trim();
            if (t.equals("%{")) { inBlock = true; continue; }
            if (inBlock) { inBlock = !t.equals("%}"); continue; }
            if (t.isEmpty() || t.startsWith("%")) continue;
            if (t.matches("function\\b.*")) return FUNCTION;
            if (t.matches("classdef\\b.*")) return CLASS;
            return SCRIPT;
        }
        return SCRIPT;
    }
    /** Scripts and functions make live code; classes don't (live classes are unavailable). */
    public static boolean isFileTypeSupported(java.lang.String content) { return SCRIPT.equals(getFileType(content)) || FUNCTION.equals(getFileType(content)); }
    public static boolean isContentSupported(org.netbeans.editor.BaseDocument doc) { return isFileTypeSupported(text(doc)); }
    public static void throwExceptionForUnsupportedFileType(java.lang.String fileType) throws MFileTypeUnsupportedException {
        if (!SCRIPT.equals(fileType) && !FUNCTION.equals(fileType)) throw new MFileTypeUnsupportedException(fileType);
    }
    public static void checkIfContentSupported(java.lang.String content) throws MFileTypeUnsupportedException {
        throwExceptionForUnsupportedFileType(getFileType(content));
    }
    public static void checkIfContentSupported(org.netbeans.editor.BaseDocument doc) throws MFileTypeUnsupportedException {
        checkIfContentSupported(text(doc));
    }
    private static String text(javax.swing.text.Document doc) {
        try { return doc.getText(0, doc.getLength()); } catch (javax.swing.text.BadLocationException e) { return ""; }
    }
}
