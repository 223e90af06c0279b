// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** Opens the file system inside a file (e.g. an archive) so it can be browsed like a folder. */
public interface AutoMounter {
    /** The file system inside the file at location, or null when this mounter does not apply. */
    FileSystem open(FileSystem parent, FileLocation location, MountLevel level);

    void close(FileSystem fileSystem);
}
