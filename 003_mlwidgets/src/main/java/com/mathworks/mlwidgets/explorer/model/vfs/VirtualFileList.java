/*
 * Wraps a file list from an underlying file system so that its results appear inside a
 * VirtualFileSystem. Entries read from the wrapped list pass through MountingReceiver, which
 * converts each one to the virtual location space with toExternalEntry against the mount target.
 * exists first maps the queried virtual location to the target's own location. getLocationEntry
 * maps the wrapped list's own entry under the virtual parent location. isEmpty, pause, close and
 * the polling check pass straight through.
 */
package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;

/**
 * File list wrapper that will "virtualize" the results
 * of the list that is returned by the target list.
 *
 */
final class VirtualFileList implements FileList {
    /**
     * Mount target used to translate every child entry; toString also uses it to name the wrapped
     * system.
     */
    private final VirtualTarget fTarget;
    private final FileList fNonVirtualList;
    private final VirtualFileSystem fSystem;
    /**
     * Virtual location this list stands for; only the list's own entry is mapped with it.
     */
    private final FileLocation fVirtualParentLocation;

    VirtualFileList(VirtualFileSystem system, VirtualTarget target, FileLocation virtualParentLocation, FileList list) throws IOException {
        this.fSystem = system;
        this.fTarget = target;
        this.fVirtualParentLocation = virtualParentLocation;
        this.fNonVirtualList = list;
    }

    public boolean isSuitableForPollingNotifications() {
        return fNonVirtualList.isSuitableForPollingNotifications();
    }

    public FileSystemEntry getLocationEntry() {
        return fSystem.toExternalEntry(fVirtualParentLocation, fNonVirtualList.getLocationEntry());
    }

    public boolean exists(FileLocation location) {
        // The wrapped list is asked about the location in its own system's coordinates.
        return fNonVirtualList.exists(fSystem.getUnderlyingTarget(location).getLocation());
    }

    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        fNonVirtualList.readFilesAndFolders(new MountingReceiver(receiver));
    }

    public void readFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        fNonVirtualList.readFolders(new MountingReceiver(receiver));
    }

    public boolean hasFolders() throws IOException {
        // A Holder is used because the anonymous receiver cannot assign a local variable. The
        // result is read as soon as readFolders returns, so it reflects only folders delivered by
        // then.
        final Holder<Boolean> result = new Holder<Boolean>();
        result.set(false);
        readFolders(new AsyncReceiver<FileSystemEntry>() {
            public boolean receive(FileSystemEntry item) {
                result.set(true);
                // Stop now, we have the answer
                return false;
            }
        });
        return result.get();
    }

    /**
     * Translating entries does not change how many there are, so emptiness is taken directly from
     * the wrapped list.
     */
    public boolean isEmpty() throws IOException {
        return fNonVirtualList.isEmpty();
    }

    public void pause(ParameterRunnable<Runnable> callback) {
        fNonVirtualList.pause(callback);
    }

    public void close() {
        fNonVirtualList.close();
    }

    private class MountingReceiver extends AsyncReceiver<FileSystemEntry> {
        private final AsyncReceiver<FileSystemEntry> iReceiver;

        MountingReceiver(AsyncReceiver<FileSystemEntry> receiver) {
            this.iReceiver = receiver;
        }

        /**
         * The caller's boolean is returned unchanged, so a stop request reaches the wrapped list.
         */
        public boolean receive(FileSystemEntry entry) {
            return iReceiver.receive(fSystem.toExternalEntry(fTarget, entry));
        }

        public void finished() {
            iReceiver.finished();
        }
    }

    @Override
    public String toString() {
        // For a class named pkg.FooSystem, lastIndexOf gives the dot, so FooSystem is shown. With
        // no dot, it returns -1 and substring(0) keeps the whole name.
        final String wrapped = fTarget.getSystem().getClass().getName();
        return "VirtualFileList (" + wrapped.substring(wrapped.lastIndexOf('.') + 1) + ":" + fTarget.getLocation() + ") => " + fNonVirtualList.toString();
    }
}
