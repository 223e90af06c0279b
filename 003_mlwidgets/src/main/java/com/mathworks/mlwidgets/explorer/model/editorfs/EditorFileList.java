/*
 * Lists the folders and open editor files that sit directly inside one location of the editor file
 * system. readFilesAndFolders scans the whole set of open files and their ancestor folders, keeps
 * the direct children of this list's location, builds an entry for each, and hands them to the
 * receiver one by one, stopping early if the receiver declines more. The finally block makes sure
 * the receiver is told the listing finished, even after an early stop or an exception.
 */
package com.mathworks.mlwidgets.explorer.model.editorfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.util.AsyncReceiver;

import java.io.IOException;

/**
 * Returns entries for the files and folders of the {@link EditorFileSystem} that are
 * direct children of a particular folder.
 */
public class EditorFileList extends AbstractFileList {

    private final EditorFileSystem fEditorFileSystem;

    public EditorFileList(EditorFileSystem fileSystem,
                          FileSystemEntry location) throws IOException {
        super(fileSystem, location);
        fEditorFileSystem = fileSystem;
    }

    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> recipient) throws IOException {

        try {
            // A location outside the editor set yields an empty listing. That happens when getList
            // was given a location from the real file system.
            if (fEditorFileSystem.exists(getLocation())) {
                for (FileLocation file : fEditorFileSystem.getCompleteSetOfFilesAndFolders()) {
                    if (file.isDirectChildOf(getLocation())) {

                        FileSystemEntry fse;

                        if (fEditorFileSystem.exists(file)) {
                            fse = fEditorFileSystem.getEntry(file);
                        }
                        else {
                            // The scanned set is a snapshot, so the file may have been closed
                            // since the snapshot was taken. It is then still reported, with the
                            // flags getEntry uses for an open file and with zero sizes and times.
                            fse = FileSystemEntryFactory.createBasicFileSystemEntry(
                                    fEditorFileSystem, file, true, false, 0l, 0l, 0l, false);
                        }

                        // When receive returns false, the scan stops at once. finished still runs
                        // in the finally block.
                        if (!recipient.receive(fse)) {
                            return;
                        }
                    }
                }
            }
        }
        finally {
            recipient.finished();
        }
    }
}
