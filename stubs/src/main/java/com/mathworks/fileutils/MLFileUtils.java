// Stand-in for the platform's fileutils classes (com.mathworks.fileutils), written from its callers.
package com.mathworks.fileutils;

public class MLFileUtils {

    private static String lower(String name) {
        return name == null ? "" : name.toLowerCase(java.util.Locale.ENGLISH);
    }

    /** A stream on the file that does not keep it locked (it reads a copy of the bytes). */
    public static java.io.InputStream getNonLockingInputStream(java.io.File file) throws java.io.FileNotFoundException {
        try {
            return new java.io.ByteArrayInputStream(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.nio.file.NoSuchFileException e) {
            throw new java.io.FileNotFoundException(file.getPath());
        } catch (java.io.IOException e) {
            java.io.FileNotFoundException notFound = new java.io.FileNotFoundException(file.getPath());
            notFound.initCause(e);
            throw notFound;
        }
    }

    public static boolean isMatlabCodeFile(String name) {
        return lower(name).endsWith(".m");
    }

    /** Files the engine can run: code, live code, P-code, MEX files and apps. */
    public static boolean isMatlabRunnableFile(String name) {
        String n = lower(name);
        return n.endsWith(".m") || n.endsWith(".mlx") || n.endsWith(".p") || isMexFile(name) || n.endsWith(".mlapp");
    }

    public static boolean isMatFile(String name) {
        return lower(name).endsWith(".mat");
    }

    public static boolean isFigFile(String name) {
        return lower(name).endsWith(".fig");
    }

    public static boolean isPFile(String name) {
        return lower(name).endsWith(".p");
    }

    public static boolean isMdlFile(String name) {
        return lower(name).endsWith(".mdl");
    }

    public static boolean isMexFile(String name) {
        return lower(name).matches(".*\\.mex[a-z0-9]*$");
    }

    /** The first comment line of a code file (its "H1" summary line), or "" when it has none. */
    public static String getH1Line(java.io.Reader reader) throws java.io.IOException {
        java.io.BufferedReader lines = new java.io.BufferedReader(reader);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("function") || trimmed.startsWith("classdef")) {
                continue;
            }
            return trimmed.startsWith("%") ? trimmed.replaceFirst("^%+\\s*", "") : "";
        }
        return "";
    }

    /** The .m file that a .p file was made from (the same path otherwise). */
    public static String mapPFileToMFile(String path) {
        return com.mathworks.jmi.MLFileUtils.mapPFileToMFile(path);
    }
}
