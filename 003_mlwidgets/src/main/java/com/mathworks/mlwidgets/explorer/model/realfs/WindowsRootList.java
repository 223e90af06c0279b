package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;

/**
 * For Windows, lists the root file system roots (i.e, <tt>C:, A:, D:</tt>...)
 */
final class WindowsRootList extends AbstractFileList {
    /**
     * Creates a new list of files
     * @param location The location to read
     * @throws IOException If the list could not be defined
     * @param fileSystem
     */
    WindowsRootList(FileSystem fileSystem,
                    FileLocation location) throws IOException {
        super(fileSystem, location);
    }

    /** Reads the files and folders in the current location */
    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        // Append all roots to the file list result
        for (final File root : File.listRoots()) {
            // An error building the entry for one root is ignored, so the other roots are still
            // listed.
            try {
                if (!receiver.receive(RealFileSystem.getInstance().getEntry(new FileLocation(root)))) {
                    // A false answer from the receiver ends the listing early. finished is still
                    // called.
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        receiver.finished();
    }
}
