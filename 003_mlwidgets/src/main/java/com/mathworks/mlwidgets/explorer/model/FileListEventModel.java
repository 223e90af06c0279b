/*
 * Forwards file list change events to a set of registered FileListListeners, and tells a separate
 * group of change listeners whenever that set grows or shrinks. The set keeps insertion order and
 * drops duplicates. Adding, removing and copying it are synchronized, while dispatch works over a
 * copy, so listeners can register or unregister during an event without disturbing the loop.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileListListener;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.MulticastChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class FileListEventModel implements FileListListener {
    private final Set<FileListListener> fListeners;
    private final MulticastChangeListener fModelChangeListeners;

    public FileListEventModel() {
        fListeners = new LinkedHashSet<FileListListener>();
        fModelChangeListeners = new MulticastChangeListener();
    }

    public synchronized void addListener(final FileListListener listener) {
        // The size comparison means an event is sent only when the set really changed; adding a
        // listener already present or removing an absent one notifies nobody.
        final int originalSize = fListeners.size();
        fListeners.add(listener);
        if (fListeners.size() != originalSize) {
            fModelChangeListeners.stateChanged(new ChangeEvent(this));
        }
    }

    public synchronized void removeListener(final FileListListener listener) {
        final int originalSize = fListeners.size();
        fListeners.remove(listener);
        if (fListeners.size() != originalSize) {
            fModelChangeListeners.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Add a listener to this model which will be informed when listeners are added or removed.
     * @param listener - The listener to notify.
     */
    public void addModelChangeListener(final ChangeListener listener) {
        fModelChangeListeners.addChangeListener(listener);
    }

    public void removeModelChangeListener(final ChangeListener listener) {
        fModelChangeListeners.removeChangeListener(listener);
    }

    /**
     * Delivered in registration order over a snapshot, outside the lock, so a slow listener does
     * not block adds or removes.
     */
    public void changed(final FileList fileList, final List<FileSystemEntry> created, final List<FileSystemEntry> deleted,
                        final List<FileSystemEntry> changed, final Boolean isRecursive) {
        for (final FileListListener listener : getListeners()) {
            listener.changed(fileList, created, deleted, changed, isRecursive);
        }
    }

    public synchronized int size() {
        return fListeners.size();
    }

    /**
     * The copy is taken under the lock so iteration never sees a concurrent change.
     */
    private synchronized List<FileListListener> getListeners() {
        return new ArrayList<FileListListener>(fListeners);
    }
}
