package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.cfbutils.StatEntry;
import com.mathworks.cfbutils.StatEntryReceiver;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.PlatformInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts a raw stat entry receiver to file system entries.
 * Builds the entries from the native stat output (no separate stat calls).
 */
final class StatToEntryAdapter implements StatEntryReceiver {
    private final AsyncReceiver<FileSystemEntry> fReceiver;
    private final AtomicBoolean fTerminator;
    private final FileLocation fParent;
    /**
     * Always false, so the folders-only branch in receive never skips an entry.
     */
    private final boolean fFoldersOnly = false;

    StatToEntryAdapter(FileLocation parent,
                       AtomicBoolean terminator,
                       AsyncReceiver<FileSystemEntry> receiver) {
        fParent = parent;
        fReceiver = receiver;
        fTerminator = terminator;
    }

    private static boolean isHidden(StatEntry entry) {
        // Windows uses the native hidden attribute, while Unix treats any name starting with a dot
        // as hidden.
        return (PlatformInfo.isWindows() && entry.isHidden()) ||
               (PlatformInfo.isUnix() && entry.getName().startsWith("."));
    }

    private static boolean isMacResourceFork(StatEntry entry) {
        return PlatformInfo.isMacintosh() && entry.getName().startsWith("._");
    }

    /**
     * Returning false stops the native listing and returning true continues it. Skipped entries
     * return true so reading goes on. The closed flag is checked on every entry, so closing the
     * list stops reading at the next entry.
     */
    public boolean receive(final StatEntry entry) {
        if (fTerminator.get()) {
            return false; // Listing was closed: stop reading.
        } else if (!entry.s_isdir && fFoldersOnly) {
            return true; // Send only subfolders to the caller.
        } else if (!RealFileList.shouldIncludeHiddenFiles() && isHidden(entry)) {
            return true; // Skip over hidden files/folders.
        } else if (isMacResourceFork(entry)) {
            return true; // Skip over MacOS resource forks.
        } else {
            final FileLocation location = new FileLocation(fParent, entry.getName());
            // Passes on the consumer's answer, so a consumer that refuses an entry also stops the
            // native listing.
            return fReceiver.receive(FileSystemEntryFactory.createFileSystemEntryUsingNativeOutput(RealFileSystem.getInstance(), location, entry, true));
        }
    }

}
