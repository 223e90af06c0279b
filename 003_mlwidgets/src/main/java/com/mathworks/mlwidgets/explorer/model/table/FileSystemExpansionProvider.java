package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.FileDecorationCache;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.grouptable.ExpansionChangeListener;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the file table the contents of folders: the current folder (or search) of the navigation
 * context, and any folder or archive expanded in place. Each folder is read through one cached
 * UiFileList, whose decoration cache also answers for the entries of that folder.
 */
public class FileSystemExpansionProvider implements ExpansionProvider<FileSystemEntry> {
    private final NavigationContext fContext;
    /**
     * Lists of folders expanded in place, keyed by location. The current folder's list is kept
     * apart in fContextUiList.
     */
    private final Map<FileLocation, UiFileList> fLists = new HashMap<FileLocation, UiFileList>();
    /**
     * Answers for entries whose parent folder has no list.
     */
    private final FileDecorationCache fOtherDecorations = new FileDecorationCache();
    /**
     * The context's list that fContextUiList wraps. A new wrapper is made only when the context
     * hands out a different list object.
     */
    private FileList fContextList;
    private UiFileList fContextUiList;

    public FileSystemExpansionProvider(NavigationContext context) {
        fContext = context;
    }

    public FileSystem getSystem() {
        return fContext.getSystem();
    }

    /**
     * The list that holds the entry (the table refreshes it and reads the entry's decorations from
     * it): the context's current list for an entry of the current folder or of a search, else the
     * list of the expanded folder the entry is in; null when that folder is not read.
     */
    public synchronized UiFileList getList(FileSystemEntry entry) {
        FileLocation parent = entry.getLocation().getParent();
        // Search results come from many folders but all sit in the current list. An entry without
        // a parent also goes there.
        if (fContext.isSearching() || parent == null || parent.equals(fContext.getLocation())) {
            return getFolderList(fContext.getLocationEntry());
        }
        // null when the parent folder was never opened or has been released.
        return fLists.get(parent);
    }

    /** The cached list of the folder (or the context's current list); null for an entry that is no folder. */
    private synchronized UiFileList getFolderList(FileSystemEntry entry) {
        FileLocation location = entry.getLocation();
        if (location.equals(fContext.getLocation())) {
            FileList current = fContext.getList();
            if (current != fContextList) {
                fContextList = current;
                fContextUiList = new UiFileList(fContext.getRequestQueue(), current, true, fContext.getRefreshDaemon());
            }
            return fContextUiList;
        }
        UiFileList list = fLists.get(location);
        if (list == null) {
            // Only folders and zip or jar archives can be read. Other entries give null, and
            // nothing is cached for them.
            if (!entry.isFolder() && !entry.isZipOrJar()) {
                return null;
            }
            try {
                list = new UiFileList(fContext.getRequestQueue(), getSystem().getList(location), true,
                        fContext.getRefreshDaemon());
            } catch (IOException e) {
                // A folder that cannot be read gives null and is not cached, so the next call
                // tries again.
                return null;
            }
            fLists.put(location, list);
        }
        return list;
    }

    private synchronized void release(FileLocation location, UiFileList list) {
        // Removes and closes the list only while it is still the cached one for that location. The
        // current folder's list is never in the map, so closing its context leaves that list open.
        if (fLists.get(location) == list) {
            fLists.remove(location);
            list.close();
        }
    }

    public ExpansionContext<FileSystemEntry> openContext(final FileSystemEntry entry) {
        // Entries that cannot be read give null and do not expand.
        final UiFileList list = getFolderList(entry);
        if (list == null) {
            return null;
        }
        return new ExpansionContext<FileSystemEntry>() {
            public void read(AsyncReceiver<FileSystemEntry> receiver) {
                list.read(receiver);
            }

            public void addListener(ExpansionChangeListener<FileSystemEntry> listener) {
                list.addListener(listener);
            }

            public void removeListener(ExpansionChangeListener<FileSystemEntry> listener) {
                list.removeListener(listener);
            }

            public void refresh() {
                list.refresh();
            }

            public void close() {
                release(entry.getLocation(), list);
            }
        };
    }

    private synchronized FileDecorations getDecorations(FileSystemEntry entry) {
        FileLocation parent = entry.getLocation().getParent();
        UiFileList list = null;
        if (parent != null) {
            // Uses the current folder's list once it exists, or else the expanded folder's list.
            // With neither, the shared cache answers.
            list = parent.equals(fContext.getLocation()) && fContextUiList != null ? fContextUiList : fLists.get(parent);
        }
        return list != null ? list.getDecorations(entry, fContext.getExtensions())
                : fOtherDecorations.getDecorations(entry, fContext.getExtensions());
    }

    /** The decoration's value; unless forced, a value already known (even a preliminary one) will do. */
    public <T> T getDecoration(FileSystemEntry entry, boolean forceSynchronous, FileDecoration<T> decoration) {
        // The helper takes the negated flag, so a call that is not forced accepts a value already
        // known.
        return UiFileSystemUtils.getDecorationSynchronously(getDecorations(entry), !forceSynchronous, decoration);
    }

    public <T> T getDecoration(FileSystemEntry entry, FileDecoration<T> decoration) {
        return getDecoration(entry, false, decoration);
    }

    public <T> void getDecorationAsynchronously(FileSystemEntry entry, FileDecoration<T> decoration,
                                                ParameterRunnable<T> callback) {
        // The callback runs on a background thread, not the event thread.
        getDecorations(entry).get(decoration, true, callback, FileDecorationThreadingMode.BACKGROUND_THREAD);
    }
}
