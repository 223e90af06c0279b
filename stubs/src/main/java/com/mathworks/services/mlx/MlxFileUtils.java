// Stand-in for the platform's MlxFileUtils (com.mathworks.services.mlx), written from its callers.
package com.mathworks.services.mlx;

public class MlxFileUtils {
    public static void setUIOpenStart() {  }
    public static void setUIOpenComplete() {  }
    public static boolean isFileSupportedInLiveEditor(java.lang.Object a0) { return false; }
    public static boolean shouldEditorGetFocusOnOpen() { return false; }
    public static boolean isMlxEnabled() { return false; }
    public static void editorOpened() {  }
    public static boolean isMlxFile(java.lang.String a0) { return false; }
    public static boolean isPlainCodeInLiveEditorSupported() { return false; }
    public static boolean isMlxExtensionFile(java.lang.Object a0) { return false; }
    public static boolean areLiveFunctionsAvailable() { return false; }
    public static boolean areLiveClassesAvailable() { return false; }
    public static boolean checkFileExtension(java.lang.String a0, java.lang.String a1) { return false; }
    public static void write(java.io.File a0, java.lang.Object a1) {  }
    public static boolean isMatlabFile(java.lang.String a0) { return false; }
    public static void createEmptyMlxFile(java.lang.Object a0) {  }
    public static void createEmptyLiveCodeFile(java.lang.Object a0) {  }

    /** The code text of a live script: the text of its document part (an .mlx file is a zip). */
    public static String getCode(java.io.File file) throws java.io.IOException {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            java.util.zip.ZipEntry entry = zip.getEntry("matlab/document.xml");
            if (entry == null) {
                return "";
            }
            String xml = new String(zip.getInputStream(entry).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return xml.replaceAll("</w:p>", "\n").replaceAll("<[^>]+>", "").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        }
    }


    /** True for a window title of a live script, with or without a trailing modified mark ("name.mlx *"). */
    public static boolean isMlxFileWithModifierInTitle(String title) {
        if (title == null) return false;
        String t = title.trim();
        while (t.endsWith("*")) t = t.substring(0, t.length() - 1).trim();
        return t.toLowerCase(java.util.Locale.ROOT).endsWith(".mlx");
    }
}
