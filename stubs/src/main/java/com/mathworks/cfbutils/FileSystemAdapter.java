// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

import java.io.File;

/** A FileSystemListener that ignores everything; subclasses override what they need. */
public class FileSystemAdapter implements FileSystemListener {
    public void fileCreated(File file) {
    }

    public void fileMoved(File from, File to) {
    }

    public void fileChanged(File file) {
    }

    public void fileDeleted(File file) {
    }
}
