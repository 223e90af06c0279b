/*
 * Presents a folder listing or search result whose entries come from a base list. Where the
 * overlay file system holds an accepted copy of an entry, that entry carries the copy's size and
 * modification date instead. Both reads wrap the caller's receiver so that each entry passes
 * through OverlayFileSystem.toExternalEntry before delivery. Every other query goes to the base
 * list alone. The overlay list is kept only so that close can release it together with the base
 * list.
 */
package com.mathworks.mlwidgets.explorer.model.overlayfs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.AsyncReceiverUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;

public class OverlayFileList implements FileList {

    /**
     * The owning combined file system, used here only for its per-entry conversion.
     */
    private final OverlayFileSystem fSystem;
    private final FileList fList;
    /**
     * Only closed and printed; entries are never read from this list.
     */
    private final FileList fOverlayList;
    
    public OverlayFileList(OverlayFileSystem editorFileSystem, FileList baseList, FileList overlayList) throws IOException {
        fSystem = editorFileSystem;
        fList = baseList;
        fOverlayList = overlayList;
    }
    
    @Override
    public boolean isSuitableForPollingNotifications() {
        return fList.isSuitableForPollingNotifications();
    }

    @Override
    public FileSystemEntry getLocationEntry() {
        return fList.getLocationEntry();
    }

    @Override
    public boolean exists(FileLocation location) {
        return fList.exists(location);
    }

    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        fList.readFilesAndFolders(sendExternalEntries(receiver));
    }

    @Override
    public void readFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        fList.readFolders(sendExternalEntries(receiver));
    }

    @Override
    public boolean hasFolders() throws IOException {
        return fList.hasFolders();
    }

    @Override
    public boolean isEmpty() throws IOException {
        return fList.isEmpty();
    }

    @Override
    public void pause(ParameterRunnable<Runnable> restartReceiver) {
        fList.pause(restartReceiver);
    }

    @Override
    public void close() {
        fList.close();
        fOverlayList.close();
    }
    
    /**
     * Passing true lets an entry that is not overlaid go through unchanged, rather than being
     * looked up again in the base file system, so listing such entries costs no extra base
     * lookups.
     */
    private AsyncReceiver<FileSystemEntry> sendExternalEntries(final AsyncReceiver<FileSystemEntry> receiver) {
        return AsyncReceiverUtils.convert(receiver, new Converter<FileSystemEntry, FileSystemEntry>() {
            @Override
            public FileSystemEntry convert(FileSystemEntry x) {
                return fSystem.toExternalEntry(x, true);
            }
        });
    }
    
    @Override
    public String toString() {
        return "OverlayFileList ["+fList+"] ["+fOverlayList+"]";
    }

}
