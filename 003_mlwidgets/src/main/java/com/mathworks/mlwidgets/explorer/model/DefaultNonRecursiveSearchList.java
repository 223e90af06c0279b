package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.AsyncReceiverUtils;
import com.mathworks.util.Predicate;

import java.io.IOException;

/**
 * Default non-recursive search list. The default implementation filters by the search
 * criteria.
 */
public class DefaultNonRecursiveSearchList extends AbstractFileList
{
    /**
     * Full listing of the same location, filtered by fCriteria on each read.
     */
    private final FileList fCompleteList;
    private final SearchCriteria fCriteria;

    /**
     * Constructs a DefaultNonRecursiveSearchList.
     * 
     * @param system the backing file system
     * @param location the location to search
     * @param criteria the search criteria
     */
    public DefaultNonRecursiveSearchList(final FileSystem system,
                                         final FileLocation location,
                                         final SearchCriteria criteria)
        throws IOException
    {
        super(system, location);
        // Opened in addition to the base class's entry lookup; both must succeed or the
        // constructor throws.
        fCompleteList = system.getList(location);
        fCriteria = criteria;
    }

    /**
     * {@inheritDoc}
     */
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> entries)
        throws IOException
    {
        // SearchCriteria is cast to a raw Predicate; entries it rejects never reach the receiver.
        fCompleteList.readFilesAndFolders(AsyncReceiverUtils.filter(entries, (Predicate) fCriteria));
    }

    public void close()
    {
        // The wrapped list is closed first, then the shared closed flag is set.
        fCompleteList.close();
        super.close();
    }
}
