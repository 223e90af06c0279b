/*
 * Combines a base file system with an overlay file system, and a location predicate decides which
 * locations the overlay serves. Content reads and single-entry lookups may come from the overlay.
 * Existence checks, link following, read-only checks, transactions and name encoding all go to the
 * base alone. Listings and searches open the same query on both systems and pair the results in an
 * OverlayFileList. That list feeds every base entry back through toExternalEntry, so overlaid
 * files show the overlay's size and date.
 */
package com.mathworks.mlwidgets.explorer.model.overlayfs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

public class OverlayFileSystem implements FileSystem {

    private final FileSystem fOverlay;
    private final FileSystem fBase;
    /**
     * Picks the overlay for content reads and for the size and date of entries; getEntry's first
     * choice of source does not consult it.
     */
    private final Predicate<FileLocation> fUseOverlayPredicate;

    public OverlayFileSystem(FileSystem baseFileSystem, FileSystem overlayFileSystem, Predicate<FileLocation> useOverlayPredicate) {
        fBase = baseFileSystem;
        fOverlay = overlayFileSystem;
        fUseOverlayPredicate = useOverlayPredicate;
    }
    
    @Override
    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        FileSystemEntry entry;
        // An entry present in the overlay is read from there. toExternalEntry with false still
        // swaps it back for the base entry unless the predicate also accepts the location.
        if (fOverlay.exists(location)) {
            entry = fOverlay.getEntry(location);
        } else {
            entry = fBase.getEntry(location);
        }
        return toExternalEntry(entry, false);
    }

    @Override
    public InputStream getInputStream(FileLocation location) throws IOException {
        // Only the predicate decides here, not whether the overlay actually holds the file.
        if (fUseOverlayPredicate.accept(location)) {
            return fOverlay.getInputStream(location);
        } else {
            return fBase.getInputStream(location);
        }
    }

    @Override
    public boolean exists(FileLocation location) {
        return fBase.exists(location);
    }

    @Override
    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return fBase.followShortcutOrLink(entry);
    }

    @Override
    public FileList getList(FileLocation location) throws IOException {
        // The overlay list is opened only so that the combined list can close it; listed entries
        // come from the base list.
        return new OverlayFileList(this, fBase.getList(location), fOverlay.getList(location));
    }

    @Override
    public FileList search(FileLocation root, SearchCriteria criteria, Predicate<FileSystemEntry> recursionPredicate) throws IOException {
        return new OverlayFileList(this, 
                                  fBase.search(root, criteria, recursionPredicate), 
                                  fOverlay.search(root, criteria, recursionPredicate));
    }

    @Override
    public boolean isReadOnly(FileLocation root) {
        return fBase.isReadOnly(root);
    }

    @Override
    public FileSystemTransaction createTransaction() throws IOException {
        return fBase.createTransaction();
    }

    @Override
    public String encodeName(String displayName) {
        return fBase.encodeName(displayName);
    }

    @Override
    public String decodeName(String encodedName) {
        return fBase.decodeName(encodedName);
    }
    
    public FileSystem getBase() {
        return fBase;
    }
    
    FileSystemEntry toExternalEntry(FileSystemEntry entry, boolean forceGivenEntryAsDefault) {
        /* Entries present in the overlay and accepted by the predicate take their size and
         * modification date from the overlay file system. */
        FileLocation location = entry.getLocation();
        try {
            // For example, a location present in the overlay but rejected by the predicate falls
            // to the else branch and is reported as the base file system sees it.
            boolean existsInOverlayFileSystem = fOverlay.exists(location) && fUseOverlayPredicate.accept(location);
            if (existsInOverlayFileSystem) {
                FileSystemEntry overlayFileSystemEntry = fOverlay.getEntry(location);
                // The new entry is owned by the overlay file system and keeps the given entry's
                // real, folder, mode and OS-directory flags, so only size and date differ from it.
                return FileSystemEntryFactory.createBasicFileSystemEntry(
                    fOverlay, 
                    location, 
                    entry.isReal(),
                    entry.isFolder(),
                    overlayFileSystemEntry.getSize(), 
                    overlayFileSystemEntry.getDateModified().getTime(), 
                    entry.getMode(), 
                    entry.isOSDirectory());
            } else {
                // Callers passing true keep the entry they already hold; false looks the location
                // up again in the base.
                return forceGivenEntryAsDefault ? entry : fBase.getEntry(entry.getLocation());
            }
        } catch (IOException iox) {
            // An I/O failure in any of the lookups yields a virtual entry wrapping the given one,
            // tied to this combined system, instead of an exception.
            return FileSystemEntryFactory.createVirtualWrappedFileSystemEntry(entry, location, this);
        }
    }
    
    public FileSystem getOverlay() {
        return fOverlay;
    }

}
