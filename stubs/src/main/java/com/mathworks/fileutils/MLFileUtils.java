// Stand-in for the platform's fileutils classes (com.mathworks.fileutils), written from its callers.
package com.mathworks.fileutils;

/** The platform's name for the engine's code-file utilities: each member hands on to com.mathworks.jmi.MLFileUtils. */
public class MLFileUtils {

    public static java.io.InputStream getNonLockingInputStream(java.io.File file) throws java.io.FileNotFoundException {
        return com.mathworks.jmi.MLFileUtils.getNonLockingInputStream(file);
    }

    public static boolean isMatlabCodeFile(String name) {
        return com.mathworks.jmi.MLFileUtils.isMatlabCodeFile(name);
    }

    public static boolean isMatlabRunnableFile(String name) {
        return com.mathworks.jmi.MLFileUtils.isMatlabRunnableFile(name);
    }

    public static boolean isMatFile(String name) {
        return com.mathworks.jmi.MLFileUtils.isMatFile(name);
    }

    public static boolean isFigFile(String name) {
        return com.mathworks.jmi.MLFileUtils.isFigFile(name);
    }

    public static boolean isPFile(String name) {
        return name != null && name.toLowerCase(java.util.Locale.ROOT).endsWith(".p");
    }

    public static boolean isMdlFile(String name) {
        return com.mathworks.jmi.MLFileUtils.isMdlFile(name);
    }

    public static boolean isMexFile(String name) {
        return com.mathworks.jmi.MLFileUtils.isMexFile(name);
    }

    public static String getH1Line(java.io.Reader reader) throws java.io.IOException {
        return com.mathworks.jmi.MLFileUtils.getH1Line(reader);
    }

    public static String mapPFileToMFile(String path) {
        return com.mathworks.jmi.MLFileUtils.mapPFileToMFile(path);
    }
}
