package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input strategy to read the contents of a Zip file.
 */
interface ZipInput
{
    /**
     * Enumerate the entries in the Zip file.
     * 
     * @param system
     *            the file system the entries belong to.
     * @param output
     *            receives the entries; returning false stops the listing.
     * @throws IOException
     *             if the entries could not be read.
     */
    void getEntries(ZipFileSystem system, Predicate<FileSystemEntry> output) throws IOException;

    /**
     * Acquire an input stream that returns the content of the requested entry.
     * 
     * @param location
     *            location of the entry in the Zip file.
     * @return the entry's content.
     * @throws IOException
     *             if the content could not be read.
     */
    InputStream getInputStream(FileLocation location) throws IOException;

    /**
     * Whether this input is currently locked and can't be handed out again.
     * 
     * @return true if the input is locked.
     */
    boolean isLocked();

    /**
     * Release any reserved resources.
     */
    void close() throws IOException;
}
