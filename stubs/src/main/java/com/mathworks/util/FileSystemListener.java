// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.io.File;

/** Told when a file is created, moved, deleted or changed through the desktop. */
public interface FileSystemListener {
    void fileCreated(File file);

    void fileMoved(File from, File to);

    void fileDeleted(File file);

    void fileChanged(File file);
}
