/*
 * Wraps the file list for one location of a file system and opens it lazily: every query first
 * calls getList, which under a lock fetches the list from the file system once and reads its whole
 * contents. When the list cannot be obtained, each method falls back to an empty answer instead of
 * failing: false, empty, an immediately finished read, or a basic entry for the location. While
 * the list is still null, each later call tries again to obtain it.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;

final class NonStrictList implements FileList {
    private final FileSystem fSystem;
    private final FileLocation fLocation;
    /**
     * Guards fList, so concurrent callers create at most one list.
     */
    private final Object fLock;
    private FileList fList;

    NonStrictList(final FileSystem system, final FileLocation location) {
        fSystem = system;
        fLocation = location;
        fLock = new Object();
    }

    public boolean isSuitableForPollingNotifications() {
        final FileList list = getList();
        return list != null && list.isSuitableForPollingNotifications();
    }

    public FileSystemEntry getLocationEntry() {
        final FileList list = getList();
        if (list != null) {
            return list.getLocationEntry();
        } else {
            // Without a list, a plain entry is built from the stored system and location, so
            // callers still get an entry.
            return FileSystemEntryFactory.createBasicFileSystemEntry(fSystem, fLocation, true, true, 0L, 0L, 0L, true);
        }
    }

    public boolean exists(final FileLocation entry) {
        final FileList list = getList();
        return list != null && list.exists(entry);
    }

    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> result) throws IOException {
        final FileList list = getList();
        if (list == null) {
            // Finishing with no items makes the receiver see an empty folder.
            result.finished();
        } else {
            list.readFilesAndFolders(result);
        }
    }

    public void readFolders(final AsyncReceiver<FileSystemEntry> result) throws IOException {
        final FileList list = getList();
        if (list == null) {
            result.finished();
        } else {
            list.readFolders(result);
        }
    }

    public boolean hasFolders() throws IOException {
        final FileList list = getList();
        return list != null && list.hasFolders();
    }

    public boolean isEmpty() throws IOException {
        final FileList list = getList();
        return list == null || list.isEmpty();
    }

    public void pause(final ParameterRunnable<Runnable> resumeRunnable) {
        final FileList list = getList();
        if (list != null) {
            list.pause(resumeRunnable);
        }
    }

    /**
     * Reads fList directly rather than through getList, so closing never opens a list that was
     * never used.
     */
    public void close() {
        synchronized (fLock) {
            final FileList list = fList;
            if (list != null) {
                list.close();
            }
        }
    }

    private FileList getList() {
        synchronized (fLock) {
            if (fList != null) {
                return fList;
            }
            try {
                // If this throws, fList stays null and the next call retries; if only the read
                // below throws, the list is kept.
                fList = fSystem.getList(fLocation);
                fList.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
                    // Returns true to keep reading and discards each item.
                    public boolean receive(final FileSystemEntry item) {
                        return true;
                    }
                });
            } catch (IOException e) {
                // Failures are tolerated; callers handle a missing list.
            }
            return fList;
        }
    }
}
