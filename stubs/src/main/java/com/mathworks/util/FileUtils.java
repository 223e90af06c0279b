// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class FileUtils {
    public static boolean fileExists(java.io.File file) { return file != null && file.exists(); }
    public static java.lang.String getLocalizedFilename(java.lang.String fileName) { return fileName; }
    public static java.lang.String normalizePathname(java.lang.String path) { return path == null ? null : new java.io.File(path).toPath().normalize().toString(); }
    public static boolean areFilesTheSame(java.lang.Object first, java.lang.Object second) { try { return first != null && second != null && new java.io.File(first.toString()).getCanonicalFile().equals(new java.io.File(second.toString()).getCanonicalFile()); } catch (java.io.IOException e) { return first.equals(second); } }
    public static java.lang.String truncatePathname(java.lang.String path, int maxLength, int ignored) { return truncatePathname(path, maxLength); }
    public static java.lang.String truncatePathname(java.lang.String path) { return truncatePathname(path, 60); }
    public static java.lang.String truncatePathname(java.lang.String path, int maxLength) { return path == null || path.length() <= maxLength ? path : "..." + path.substring(path.length() - Math.max(0, maxLength - 3)); }
    public static java.io.File absoluteFile(java.io.File file) { return file == null ? null : file.getAbsoluteFile(); }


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
    /** Writes a document's text to the file in the encoding. */
    public static void write(javax.swing.text.Document doc, java.io.File file, java.nio.charset.Charset encoding) throws java.io.IOException {
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (javax.swing.text.BadLocationException e) {
            throw new java.io.IOException(e);
        }
        java.nio.file.Files.write(file.toPath(), text.getBytes(encoding));
    }
    /** The path of the file relative to the directory, or null when the file is not inside it. */
    public static java.lang.String getRelativePathFromDirectory(java.io.File directory, java.io.File file) {
        java.nio.file.Path dir = directory.getAbsoluteFile().toPath().normalize();
        java.nio.file.Path path = file.getAbsoluteFile().toPath().normalize();
        return path.startsWith(dir) && !path.equals(dir) ? dir.relativize(path).toString() : null;
    }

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

    /** The path with the platform's separators turned into '/'. */
    public static String toJavaPath(String path) {
        return path == null ? null : path.replace(java.io.File.separatorChar, '/');
    }

    /** The path with '/' turned into the platform's separator. */
    public static String fromJavaPath(String path) {
        return path == null ? null : path.replace('/', java.io.File.separatorChar);
    }

    /** Compares the canonical paths of two files (0: the same file). */
    public static int compareCanonicalPaths(java.io.File a, java.io.File b) {
        try {
            return a.getCanonicalPath().compareTo(b.getCanonicalPath());
        } catch (java.io.IOException e) {
            return a.getAbsolutePath().compareTo(b.getAbsolutePath());
        }
    }

    /** Copies a folder and all below it; a missing source copies nothing. */
    public static void copyDir(java.io.File from, java.io.File to) throws java.io.IOException {
        if (!from.isDirectory()) return;
        to.mkdirs();
        java.io.File[] children = from.listFiles();
        if (children == null) return;
        for (java.io.File child : children) {
            java.io.File target = new java.io.File(to, child.getName());
            if (child.isDirectory()) copyDir(child, target);
            else copyFile(child, target);
        }
    }

    public static void copyStreamToFile(java.io.InputStream in, java.io.File to) throws java.io.IOException {
        java.nio.file.Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public static java.io.File getNextNamedFile(java.io.File dir, String prefix, String suffix) {
        return getNextNamedFile(dir, prefix, suffix, false, "", new java.io.FileFilter[0]);
    }

    public static java.io.File getNextNamedFile(java.io.File dir, String prefix, String suffix, java.io.FileFilter[] filters) {
        return getNextNamedFile(dir, prefix, suffix, false, "", filters);
    }

    /**
     * The first file in dir, prefix + separator + suffix, then prefix + n + separator + suffix
     * (n = 1, 2, ...; numbered from the start when alwaysNumber), whose name is not taken: a name
     * is taken by an existing file, or by one whose name with any extension a filter accepts.
     */
    public static java.io.File getNextNamedFile(java.io.File dir, String prefix, String suffix, boolean alwaysNumber, String separator, java.io.FileFilter[] filters) {
        String tail = suffix == null || suffix.isEmpty() ? "" : separator + suffix;
        for (int n = alwaysNumber ? 1 : 0; ; n++) {
            String name = prefix + (n == 0 ? "" : String.valueOf(n)) + tail;
            java.io.File f = new java.io.File(dir, name);
            if (f.exists() || isTakenByFilter(dir, name, filters)) continue;
            return f;
        }
    }

    private static boolean isTakenByFilter(java.io.File dir, final String name, java.io.FileFilter[] filters) {
        if (filters == null || filters.length == 0) return false;
        java.io.File[] existing = dir.listFiles();
        if (existing == null) return false;
        for (java.io.File f : existing) {
            String base = f.getName();
            int dot = base.lastIndexOf('.');
            if (dot > 0) base = base.substring(0, dot);
            if (!base.equals(name)) continue;
            for (java.io.FileFilter filter : filters)
                if (filter.accept(f)) return true;
        }
        return false;
    }

    /**
     * The file's variant for the locale where one exists: the same name in a folder beside it
     * named for the locale (e.g. ja_JP) or its language (ja); else the path itself.
     */
    public static String getLocalizedFilename(String path, java.util.Locale locale) {
        if (path == null || locale == null) return path;
        java.io.File f = new java.io.File(path);
        java.io.File parent = f.getParentFile();
        if (parent == null) return path;
        for (String folder : new String[] { locale.toString(), locale.getLanguage() }) {
            if (folder.isEmpty()) continue;
            java.io.File localized = new java.io.File(new java.io.File(parent, folder), f.getName());
            if (localized.exists()) return localized.getPath();
        }
        return path;
    }

    public static String getLocalizedFilename(String dir, String relativePath, java.util.Locale locale) {
        return getLocalizedFilename(new java.io.File(dir, relativePath).getPath(), locale);
    }

    /** A hash of the file's contents (SHA-256, in hex): it changes when the file changes. */
    public static String generateFileHash(java.io.File file) throws java.io.IOException {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) md.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new java.io.IOException(e);
        }
    }
}
