// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.io.File;

/** A FileSystemListener that ignores everything; subclasses override what they need. */
public class FileSystemAdapter implements FileSystemListener {
    public void fileCreated(File file) {
    }

    public void fileMoved(File from, File to) {
    }

    public void fileDeleted(File file) {
    }

    public void fileChanged(File file) {
    }
}
