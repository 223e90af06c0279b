// Stand-in for the platform's editor classes (com.mathworks.widgets.editor), written from their callers.
package com.mathworks.widgets.editor;

public class LiveCodeUtils {
    public static class MFileTypeUnsupportedException extends Exception {
        private final String fType;
        public MFileTypeUnsupportedException(String type) { super("Unsupported file type: " + type); fType = type; }
        public java.lang.String getMFileType() { return fType; }
}
    public static final String SCRIPT = "script";
    public static boolean isFileTypeSupported(java.lang.String a0) { return false; }
    public static void checkIfContentSupported(java.lang.Object a0) {  }
    public static final String FUNCTION = "function";
    public static boolean isContentSupported(org.netbeans.editor.BaseDocument a0) { return false; }
    public static final String UNKNOWN = "unknown";
    public static void throwExceptionForUnsupportedFileType(java.lang.String a0) {  }
    public static java.lang.String getFileType(java.lang.String a0) { return null; }
}
