// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** A file with the size, date and kind already read. */
public class FileWithAttributes {
    private final java.io.File fFile;
    private final long fSize;
    private final long fLastModified;
    private final boolean fDirectory;

    public FileWithAttributes(java.io.File file, long size, long lastModified, boolean directory) {
        fFile = file;
        fSize = size;
        fLastModified = lastModified;
        fDirectory = directory;
    }
}
