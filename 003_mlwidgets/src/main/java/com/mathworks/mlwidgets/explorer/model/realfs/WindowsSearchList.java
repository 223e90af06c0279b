/*
 * Lists the entries of one location that match the criteria's simple pattern by calling the native
 * Windows file search. Each result is converted to a file-system entry before it reaches the
 * receiver.
 */
package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.genericfs.SimpleFileList;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ReturnRunnable;

import java.io.IOException;

/**
 * A SimpleFileList that lists the entries of a location matching a search pattern,
 * using the native Windows file search.
 */
final class WindowsSearchList extends SimpleFileList
{
    private final FileLocation fLocation;
    private final SearchCriteria fCriteria;
    
    WindowsSearchList(FileLocation location,
                      SearchCriteria criteria)
    {
        fLocation = location;
        fCriteria = criteria;
    }

    public void readFilesAndFolders(ReturnRunnable<Boolean> keepReading, AsyncReceiver<FileSystemEntry> receiver) throws IOException
    {
        // Each match goes through a StatToEntryAdapter built from the location, a new flag and the
        // caller's receiver.
        NativeJava.findFilesWindows(fLocation.toString(),
            fCriteria.getSimplePattern(),
            false, 
            new StatToEntryAdapter(fLocation, new java.util.concurrent.atomic.AtomicBoolean(), receiver));

        // Completion is signalled here, once the native search call has returned.
        receiver.finished();
    }
}
