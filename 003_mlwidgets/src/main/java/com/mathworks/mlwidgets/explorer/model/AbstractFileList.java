/*
 * Provides a base FileList that holds a file system, a location with its entry, and a closed flag,
 * leaving only readFilesAndFolders to subclasses. hasFolders, isEmpty and readFolders are all
 * built on that one read by passing in an empty-check or filtering receiver. close only sets the
 * flag, so subclasses that read over time poll it through getClosedFlag to stop. pause does
 * nothing by default.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.AsyncReceiverUtils;
import com.mathworks.util.EmptyCheckReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base implementation of FileList. Implementations need only implement
 * {@link #readFilesAndFolders(com.mathworks.util.AsyncReceiver)}.
 */
public abstract class AbstractFileList
    implements FileList
{
    private final FileSystem fSystem;
    private final FileLocation fLocation;
    private final FileSystemEntry fLocationEntry;
    /**
     * Atomic because close can be called from a thread other than the one reading entries.
     */
    private final AtomicBoolean fClosed;

    protected AbstractFileList(final FileSystem system, final FileLocation location)
        throws IOException
    {
        // Resolves the entry for the location first; a failed lookup throws IOException before any
        // field is set.
        this(system, system.getEntry(location));
    }

    protected AbstractFileList(final FileSystem system, final FileSystemEntry locationEntry)
    {
        fSystem = system;
        // The location is taken from the entry so that getLocation and getLocationEntry always
        // agree.
        fLocation = locationEntry.getLocation();
        fLocationEntry = locationEntry;
        fClosed = new AtomicBoolean(false);
    }

    /**
     * {@inheritDoc}
     */
    public FileLocation getLocation()
    {
        return fLocation;
    }

    /**
     * {@inheritDoc}
     */
    public final FileSystemEntry getLocationEntry()
    {
        return fLocationEntry;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean exists(final FileLocation location)
    {
        // Delegates to the file system for any location, not only locations inside this list.
        return fSystem.exists(location);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasFolders()
        throws IOException
    {
        final EmptyCheckReceiver check = new EmptyCheckReceiver();
        // Reads through readFolders, so only folder entries count toward the result.
        readFolders(check);
        return !check.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() throws IOException
    {
        final EmptyCheckReceiver check = new EmptyCheckReceiver();
        readFilesAndFolders(check);
        return check.isEmpty();
    }

    /** {@inheritDoc}. */
    public boolean isSuitableForPollingNotifications()
    {
        // Polling notifications are allowed by default.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void readFolders(final AsyncReceiver<FileSystemEntry> folders) throws IOException
    {
        // Every entry is still read; the filter passes on only entries whose isFolder is true.
        readFilesAndFolders(AsyncReceiverUtils.filter(folders, new Predicate<FileSystemEntry>()
        {
            public boolean accept(final FileSystemEntry entry)
            {
                return entry.isFolder();
            }
        }));
    }

    /**
     * {@inheritDoc}
     */
    public void close()
    {
        // Setting the flag does not interrupt a read already in progress unless the implementation
        // checks the flag.
        fClosed.set(true);
    }

    /**
     * Returns the flag telling whether this FileList has been closed. (Used internally by
     * implementations that span the contents of multiple directories, such as recursive search.)
     */
    protected AtomicBoolean getClosedFlag()
    {
        return fClosed;
    }

    /** {@inheritDoc}. */
    public void pause(final ParameterRunnable<Runnable> capturedPauseHandler)
    {
    }
}
