// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

/** Told when polling a folder found files changed on disk. */
public interface FileSystemPollingChangeListener {
    void pollingDetectedChange(FileSystemPollingChangeNotification notification);
}
