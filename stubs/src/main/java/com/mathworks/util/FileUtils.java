// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class FileUtils {
    public static boolean fileExists(java.io.File a0) { return a0 != null && a0.exists(); }
    public static java.lang.String getLocalizedFilename(java.lang.String a0) { return a0; }
    public static java.lang.String normalizePathname(java.lang.String a0) { return a0 == null ? null : new java.io.File(a0).toPath().normalize().toString(); }
    public static boolean areFilesTheSame(java.lang.Object a0, java.lang.Object a1) { try { return a0 != null && a1 != null && new java.io.File(a0.toString()).getCanonicalFile().equals(new java.io.File(a1.toString()).getCanonicalFile()); } catch (java.io.IOException e) { return a0.equals(a1); } }
    public static java.lang.String truncatePathname(java.lang.String a0, int a1, int a2) { return truncatePathname(a0, a1); }
    public static java.lang.String truncatePathname(java.lang.String a0, int a1) { return a0 == null || a0.length() <= a1 ? a0 : "..." + a0.substring(a0.length() - Math.max(0, a1 - 3)); }
    public static java.io.File absoluteFile(java.io.File a0) { return a0 == null ? null : a0.getAbsoluteFile(); }


    public static String absolutePathname(String name) {
        return new java.io.File(name).getAbsolutePath();
    }

    public static boolean fileExists(String name) {
        return name != null && new java.io.File(name).exists();
    }

    public static void copyFile(java.io.File from, java.io.File to) throws java.io.IOException {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean isMatFile(String name) {
        return name != null && name.toLowerCase().endsWith(".mat");
    }

    public static boolean isMatlabCodeFile(String name) {
        String n = name == null ? "" : name.toLowerCase();
        return n.endsWith(".m") || n.endsWith(".mlx") || n.endsWith(".p");
    }

    /** x.p -> x.m, other names unchanged. */
    public static String mapPFileToMFile(String name) {
        return name != null && name.endsWith(".p") ? name.substring(0, name.length() - 2) + ".m" : name;
    }
    public static java.lang.Object write(java.lang.Object a0, java.io.File a1, java.nio.charset.Charset a2) { return null; }
    public static java.lang.String getRelativePathFromDirectory(java.io.File a0, java.lang.Object a1) { return null; }

    /** The preferences folder. */
    public static String getPreferencesDirectory() {
        return com.mathworks.services.Prefs.getPropertyDirectory();
    }

    /** Copies everything from the input to the output stream. */
    public static void copyStream(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
