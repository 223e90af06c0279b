/*
 * Lists one directory inside a zip file system by scanning every entry of the archive and keeping
 * the direct children of its location. The constructor registers a polling change listener taken
 * from the file system, and close removes it before closing that file system. Closing the list
 * therefore also closes its ZipFileSystem. isEmpty scans the same entries but stops at the first
 * one under the location.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.cfbutils.FileSystemPollingChangeListener;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A file list for the contents of a zip file.
 */
final class ZipFileList extends AbstractFileList
{
    private final ZipFileSystem fZipFileSystem;
    private final FileLocation fLocation;
    private FileSystemPollingChangeListener fPollingChangeListener = null;

    ZipFileList(ZipFileSystem vfs, FileLocation location) throws IOException
    {
        super(vfs, location);
        fZipFileSystem = vfs;
        fLocation = location;
        // The listener is kept in a field so that close can remove the same instance.
        fPollingChangeListener = fZipFileSystem.createPollingListener();
        fZipFileSystem.addPollingListener(fPollingChangeListener);
    }

    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> receiver) throws IOException
    {
        try
        {
            // Tracks locations already seen, so an entry reported twice reaches the receiver only
            // once.
            final Set<FileLocation> history = new HashSet<FileLocation>();

            // Returning true keeps the scan going; skipped entries return true, while a received
            // entry returns the receiver's answer, which lets the receiver stop the scan.
            fZipFileSystem.getEntries(new Predicate<FileSystemEntry>()
            {
                public boolean accept(FileSystemEntry file)
                {
                    // Skip locations already seen and anything that is not a direct child of the current location;
                    // otherwise pass the entry on to the receiver.
                    return (!history.add(file.getLocation())) ||
                            !file.getLocation().isDirectChildOf(fLocation) ||
                            receiver.receive(file);
                }
            });
        }
        finally
        {
            // finished is called even when getEntries throws, so the receiver is always told the
            // listing ended.
            receiver.finished();
        }
    }

    /**
     * Return true if this directory is empty.
     */
    public boolean isEmpty() throws IOException
    {
        final Holder<Boolean> result = new Holder<Boolean>();
        result.set(true);

        fZipFileSystem.getEntries(new Predicate<FileSystemEntry>()
        {
            public boolean accept(FileSystemEntry file)
            {
                // Any entry with fLocation as a prefix counts, not only direct children; a
                // location holding only a/b/c.m is still reported as non-empty.
                if (file.getLocation().hasPrefix(fLocation))
                {
                    result.set(false);
                    return false; // Stop the query
                }
                return true;
            }
        });

        return result.get();
    }

    public void close()
    {
        super.close();
        // The listener is removed before the file system is closed.
        fZipFileSystem.removePollingListener(fPollingChangeListener);
        fZipFileSystem.close();
    }
}
