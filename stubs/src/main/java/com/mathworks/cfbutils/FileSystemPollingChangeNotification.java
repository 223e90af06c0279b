// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The files that one polling pass found changed. */
public class FileSystemPollingChangeNotification {
    private final List<Path> fListOfChangedFiles;

    public FileSystemPollingChangeNotification(List<Path> changedFiles) {
        fListOfChangedFiles = new ArrayList<Path>(changedFiles);
    }

    public List<Path> getfListOfChangedFiles() {
        return new ArrayList<Path>(fListOfChangedFiles);
    }
}
