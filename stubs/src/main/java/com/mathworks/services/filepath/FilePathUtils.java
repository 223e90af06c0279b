// Stand-in for the platform's filepath classes (com.mathworks.services.filepath), written from their callers.
package com.mathworks.services.filepath;

public class FilePathUtils {
    /** The canonical form of the path (links and "." / ".." resolved); the absolute path when that fails. */
    public static java.lang.String getCanonicalPathForFilePath(java.lang.String path) {
        java.io.File f = new java.io.File(path);
        try {
            return f.getCanonicalPath();
        } catch (java.io.IOException e) {
            return f.getAbsolutePath();
        }
    }
    public static final java.lang.String MLX_EXTENSION = "mlx";
    /** The path with the extension added when it does not end in it already (no extension: the path as it is). */
    public static java.lang.String ensureFilePathHasExtension(java.lang.String path, java.lang.String extension) {
        if (extension == null || extension.isEmpty() || path.toLowerCase().endsWith("." + extension.toLowerCase())) return path;
        return path + "." + extension;
    }
}
