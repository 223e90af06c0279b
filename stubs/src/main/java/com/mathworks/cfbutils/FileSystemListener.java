// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

import java.io.File;

/** Told when a file is created, moved, deleted or changed through the desktop. */
public interface FileSystemListener {
    void fileCreated(File file);

    void fileMoved(File from, File to);

    void fileDeleted(File file);

    void fileChanged(File file);
}
