/*
 * Lists the contents of one real folder by passing its path to a native listing routine, and
 * decides per platform whether hidden files should be shown.
 */
package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.PlatformInfo;

import java.io.IOException;

public class RealFileList extends AbstractFileList {

    private final FileLocation fLocation;
    /**
     * Cache of the native hidden-file setting used off Unix, filled on first use; null means it
     * has not been read yet.
     */
    private static Boolean sWindowsHiddenFilePreference;
    
    /*package*/ RealFileList(FileSystem system, FileLocation location) throws IOException {
        super(system, location);
        fLocation = location;
    }
    
    /**
     * Synchronized so the lazy cache fill happens once. On Unix the preference is read on every
     * call, and any failure reading it counts as false.
     */
    public synchronized static boolean shouldIncludeHiddenFiles() {
        if (PlatformInfo.isUnix()) {
            try {
                return ExplorerPrefs.ShowHiddenFiles.get();
            } catch (Throwable t) {
                return false;
            }
        } else {
            if (null == sWindowsHiddenFilePreference) {
                sWindowsHiddenFilePreference = NativeCfb.checkWindowsHiddenFilePreference();
            }
            return sWindowsHiddenFilePreference;
        }
    }
    
    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> rcv) throws IOException {
        // The adapter turns each native stat record into an entry for rcv and is given the list's
        // closed flag; finished is signalled after the native call returns.
        NativeCfb.listFiles(fLocation.toString(), 
                            new StatToEntryAdapter(fLocation, getClosedFlag(), rcv));
        rcv.finished();
    }

}
