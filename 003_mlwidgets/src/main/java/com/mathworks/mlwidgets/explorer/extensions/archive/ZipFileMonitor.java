package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.genericfs.FileListMonitor;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;

import java.io.IOException;

/**
 * Used to handle change notification for entries within a zip file.  The original
 * zip file underlying the entries in which to monitor is used to trigger change
 * notification.
 */
public class ZipFileMonitor implements FileListMonitor {

    private final FileSystemEntry fZipFile;
    private final ZipFileSystem fSystem;
    private long fLastModificationTime;
    private long fLastFlushTime;

    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////

    public ZipFileMonitor(ZipFileSystem system, FileSystemEntry zipFile) {
        fSystem = system;
        fZipFile = zipFile;
        fLastModificationTime = zipFile.getDateModified().getTime();
        fLastFlushTime = fLastModificationTime;
    }

    public void activate(FileList list) {
    }

    public void deactivate() {
    }

    public synchronized boolean testAndResetChangeFlag() {
        try {
            // Reads a fresh entry through the zip file's own system, resolving a mount point to
            // the underlying file, so the timestamp reflects the archive on disk rather than a
            // cached entry.
            final long newtime = VirtualFileSystem.getUnderlyingEntryIfMountPoint(fZipFile.getSystem().getEntry(fZipFile.getLocation())).getDateModified().getTime();
            // A flush since the last check also counts as a change, even when the archive's
            // timestamp is unchanged.
            final boolean changed = newtime != fLastModificationTime || fLastFlushTime < fSystem.getLastFlushTime();
            fLastModificationTime = newtime;

            if (changed) fSystem.flushEntries();

            // Recording the flush time after flushing stops the same flush, including this call's
            // own, from being reported again on the next call.
            fLastFlushTime = Math.max(fLastFlushTime, fSystem.getLastFlushTime());

            return changed;
        }
        catch (IOException ex) {
            // If the archive cannot be read, report a change so the list is refreshed rather than
            // left stale.
            return true;
        }
    }
}
