// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.util.List;

/** Told when the entries of a FileList were added, removed or changed. */
public interface FileListListener {
    void changed(FileList list, List<FileSystemEntry> added, List<FileSystemEntry> removed,
                 List<FileSystemEntry> changed, Boolean complete);
}
