package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.util.AsyncReceiver;

import java.io.IOException;

/**
 * Lists the contents of a directory on Windows, searching in a non-recursive manner.
 */
final class WindowsNonRecursiveSearchList extends AbstractFileList {
    private final FileLocation fLocation;
    private final SearchCriteria fCriteria;

    /**
     * Creates a new list of files
     * @param location The location to read
     * @throws IOException If the list could not be defined
     * @param fileSystem
     * @param criteria
     */
    WindowsNonRecursiveSearchList(FileSystem fileSystem,
                                  FileLocation location,
                                  SearchCriteria criteria) throws IOException {
        super(fileSystem, location);
        fLocation = location;
        fCriteria = criteria;
    }

    /** Reads the files and folders in the current location */
    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        // Only the given folder is searched, not its subfolders.
        final boolean recursive = false;
        // The closed flag lets closing this list stop the native search early. Entries are
        // filtered by the simple pattern of the criteria.
        NativeCfb.findFilesWindows(fLocation.toString(), fCriteria.getSimplePattern(), recursive, new StatToEntryAdapter(fLocation, getClosedFlag(), receiver));
        // Reached only if the search returns normally. If it throws IOException, finished is not
        // called.
        receiver.finished();
    }

}
