/*
 * Copies or moves file entries into a target folder on a background thread, with helpers that turn
 * java.io.File lists into real file system entries and pick the folder a paste lands in. paste
 * builds a UiFileTransfer and runs it on a new single daemon-thread executor, returning the
 * caller's Status at once. Transferred locations are reported through the AsyncReceiver.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileTransfer;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ThreadUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Paste files, used by the paste action.
 *
 */
public final class PasteActionCode {

    public Status paste(boolean isMove,
                        FileSystemEntry destinationFileSystemEntry,
                        List<FileSystemEntry> files,
                        AsyncReceiver<FileLocation> receiver,
                        Status status){
        // Passes a null component, so the transfer has no parent component for any UI it shows.
        return paste(null, isMove, destinationFileSystemEntry, files, receiver, status);
    }

    public Status paste(Component table, boolean move, FileSystemEntry realTarget, List<FileSystemEntry> fileSystemEntries, AsyncReceiver<FileLocation> receiver, Status status) {
        // The move flag selects MOVE or COPY; the destination's own file system and location are
        // given to the transfer.
        UiFileTransfer transfer = new UiFileTransfer(table, move ? UiFileTransferType.MOVE : UiFileTransferType.COPY,
                realTarget.getSystem(), realTarget.getLocation(), fileSystemEntries, receiver);
        // A new executor per call, named after this class, so separate pastes run on separate
        // daemon threads.
        ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor(getClass().getSimpleName());
        executorService.submit(transfer);
        // Shutdown after submit still lets the queued transfer finish, and the thread ends once it
        // does.
        executorService.shutdown();
        return status;
    }

    public static List<FileSystemEntry> filesToEntries(List<File> files) {
        List<FileSystemEntry> result = new ArrayList<FileSystemEntry>();
        for (File file : files) {
            // Files with an empty path are skipped rather than resolved.
            if (file.toString().isEmpty()) {
                continue;
            }

            try {
                // A file whose entry cannot be obtained is dropped, so the result can be shorter
                // than the input.
                result.add(RealFileSystem.getInstance().getEntry(new FileLocation(file)));
            } catch (IOException iox) {}
        }
        return result;
    }

    public FileSystemEntry getRealTarget(final FileSystemEntry target, final boolean allowPasteOnlyOperations, FileSystemEntry contextFileSystemEntry) throws IOException {
        // A null target means the paste goes into the context entry, such as the folder being
        // shown.
        if (target == null ) {
            return contextFileSystemEntry;
        } else if (target.isFolder()) {
            return target;
        }
        // Example: target /a/b.m with allowPasteOnlyOperations true gives the entry for /a; with
        // false, null is returned.
        return allowPasteOnlyOperations ? target.getSystem().getEntry(target.getLocation().getParent()) : null;
    }
}
