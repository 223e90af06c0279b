/*
 * Caches one FileDecorationModel per entry location, each created on first request in
 * getDecorations and all sharing a single request queue. When a model reports an asynchronous
 * response, the cache fires its own change event whose source is that entry's location. All map
 * access is synchronized on the cache: markStale and flush act on one cached model, dispose
 * releases every model, and passing a different ExtensionRegistry to getDecorations discards them
 * all.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * For provided folder location, maintains cache of decoration models,
 * which hold decoration information for its child files
 */
public class FileDecorationCache {

    /**
     * Null until the first getDecorations call and again after dispose; markStale and flush do
     * nothing while it is null.
     */
    private Map<FileLocation, FileDecorationModel> fDecorationModels;
    private ExtensionRegistry fExtensions;
    private final MulticastChangeListener fListeners = new MulticastChangeListener();
    /**
     * Shared by every model this cache creates.
     */
    private final RequestQueue fDecorationRequestQueue = new RequestQueue("FileDecorationCache request queue");

    public void addChangeListener(ChangeListener listener) {
        fListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.removeChangeListener(listener);
    }

    public synchronized void markStale(FileLocation location, FileSystemEntry folder) {
        if (fDecorationModels != null) {
            FileDecorationModel folderModel = fDecorationModels.get(location);
            if (folderModel != null) {
                folderModel.markStale(folder);
            }
        }
    }

    public synchronized void flush(FileLocation location) {
        if (fDecorationModels != null) {
            disposeIfNotNull(fDecorationModels.remove(location));
        }
    }

    public synchronized void dispose() {
        if (fDecorationModels != null) {
            for (FileDecorationModel model : fDecorationModels.values()) {
                model.dispose();
            }
        }
        fDecorationModels = null;
        fExtensions = null;
    }

    public synchronized FileDecorations getDecorations(final FileSystemEntry entry, ExtensionRegistry extensions) {
        // Models built from the previous registry are disposed and dropped when the caller passes
        // one not equal to it; on the first call or after dispose fExtensions is null and this
        // step is skipped.
        if (fExtensions != null && !extensions.equals(fExtensions)) {
            fExtensions = extensions;
            for (FileDecorationModel model : fDecorationModels.values()) {
                model.dispose();
            }
            fDecorationModels = null;
        }
        fExtensions = extensions;

        if (fDecorationModels == null) {
            fDecorationModels = new HashMap<FileLocation, FileDecorationModel>();
        }

        FileDecorationModel decorationModel = fDecorationModels.get(entry.getLocation());
        // The model is built even when it will not be cached, so the caller still gets
        // decorations; an uncached location gets a new model on every request.
        if (decorationModel == null) {
            decorationModel = new FileDecorationModel(fExtensions, fDecorationRequestQueue, entry);
            decorationModel.addAsyncResponseListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    fListeners.stateChanged(new ChangeEvent(entry.getLocation()));
                }
            });
            // Models are cached only for files that exist or are not real.
            if (shouldCacheDecorationModelForFile(entry)) {
                fDecorationModels.put(entry.getLocation(), decorationModel);
            }
        }

        return decorationModel.getDecorations();
    }

    private static boolean shouldCacheDecorationModelForFile(FileSystemEntry entry) {
        boolean shouldCache;
        // On Windows a real entry is checked with the native existence test on its path string;
        // elsewhere non-real entries are always cached and real ones only when their file system
        // reports that they exist.
        if (entry.isReal() && PlatformInfo.isWindows()) {
            shouldCache = fastWindowsOnlyFileExists(entry.getLocation().toString());
        } else {
            shouldCache = !entry.isReal() || entry.getSystem().exists(entry.getLocation());
        }
        return shouldCache;
    }

    private static void disposeIfNotNull(FileDecorationModel decorationModel) {
        if (decorationModel != null) {
            decorationModel.dispose();
        }
    }

    /**
     * Implemented in native code; calling it before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native boolean fastWindowsOnlyFileExists(String fileName);
}
