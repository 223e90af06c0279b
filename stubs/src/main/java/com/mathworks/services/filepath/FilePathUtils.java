// Stand-in for the platform's filepath classes (com.mathworks.services.filepath), written from their callers.
package com.mathworks.services.filepath;

public class FilePathUtils {
    public static java.lang.String getCanonicalPathForFilePath(java.lang.String a0) { return null; }
    public static final java.lang.String MLX_EXTENSION = "MLX_EXTENSION";
    public static java.lang.String ensureFilePathHasExtension(java.lang.String a0, java.lang.String a1) { return null; }
}
