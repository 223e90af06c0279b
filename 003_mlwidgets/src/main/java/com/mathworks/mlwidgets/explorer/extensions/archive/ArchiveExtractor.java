/*
 * Extracts each selected archive into a folder beside it on the real file system, using one
 * background transfer per archive. run pairs the i-th selection with the i-th Status and skips
 * entries that ArchiveType does not recognize. For each archive it builds the destination from the
 * closest real ancestor plus the name without its archive suffix. extractArchive mounts the
 * archive as a ZipFileSystem inside a private VirtualFileSystem so it can be copied like a folder.
 * It then hands the archive to a UiFileTransfer on its own thread, whose finished callback closes
 * the mount and completes the Status.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MountLevel;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileTransfer;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.util.AsyncReceiver;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ArchiveExtractor implements Runnable {
    private final List<FileSystemEntry> selections;
    /**
     * Must hold at least as many entries as selections. The Status at index i reports on the
     * selection at index i and is marked completed in each outcome: skipped, failed to open, or
     * transfer finished.
     */
    private final List<Status> result;
    private final ActionInput input;

    public ArchiveExtractor(final List<FileSystemEntry> selections,
                            final List<Status> result,
                            final ActionInput input) {
        this.selections = selections;
        this.result = result;
        this.input = input;
    }

    /**
     * Unzips the selected files into folders named from the "filenames sans extension".
     */
    public void run() {
        for (int i = 0; i < selections.size(); i++) {
            final FileSystemEntry entry = selections.get(i);
            final Status status = result.get(i);
            final ArchiveType type = ArchiveType.get(entry);

            if (type != null) {
                final File closestRealAncestor = FileSystemUtils.getClosestRealAncestor(entry);
                final File destinationFolder = new File(closestRealAncestor, stripExtension(entry.getName()));
                extractArchive(status, input.getComponent(), entry, destinationFolder);
            } else {
                // Non-archives, folders included, are completed at once so their Status does not
                // stay pending.
                status.markCompleted();
            }
        }
    }

    private String stripExtension(final String filename) {
        // Example: "data.tar.gz" drops ".gz" to give "data.tar", and the case-insensitive check
        // below then gives "data". "pack.zip" gives "pack", and "Logs.TAR.GZ" gives "Logs".
        String sansExtension = filename.substring(0, filename.lastIndexOf('.'));
        if (sansExtension.toLowerCase(Locale.getDefault()).endsWith(".tar")) {
            sansExtension = sansExtension.substring(0, sansExtension.length() - ".tar".length());
        }
        return sansExtension;
    }

    private static void extractArchive(
            final Status status,
            final Component parent,
            final FileSystemEntry source,
            final File destinationFolder)
    {
        UiFileTransfer transfer;
        try {
            // The mount exists only for this extraction; finished() below closes the zip file
            // system and unmounts it.
            final VirtualFileSystem system = new VirtualFileSystem();
            final ZipFileSystem zipSystem = new ZipFileSystem(source, MountLevel.LOCK_ALLOWED);
            system.mount(source.getLocation(), zipSystem);
            // Looking up the archive's own location through the virtual system returns the mount
            // point rather than the plain file, so the transfer copies the archive's contents.
            final FileSystemEntry mountedEntry = system.getEntry(source.getLocation());
            transfer = new UiFileTransfer(parent,
                                            UiFileTransferType.EXTRACT_ARCHIVE,
                                            RealFileSystem.getInstance(),
                                            new FileLocation(destinationFolder),
                                            source.getLocation(),
                                            Arrays.asList(mountedEntry),
                                            new AsyncReceiver<FileLocation>() {
                    /**
                    * Selects the extracted file in the table, if the parent is a file table.
                    */
                    public boolean receive(final FileLocation location) {
                        if (parent instanceof FileTable) {
                            try {
                                final FileTable table = (FileTable) parent;
                                // If the extracted location can't be resolved in the table's
                                // system, the selection is left unchanged.
                                final FileSystemEntry entry = table.getContext().getSystem().getEntry(location);
                                table.selectNewFile(entry, true, true);
                            } catch (final IOException eatenResourceMissing) {
                            }
                        }
                        return true;
                    }

                    @Override
                    public void finished() {
                        zipSystem.close();
                        system.unmount(source.getLocation());
                        status.markCompleted();
                    }
                });
            final Thread t = new Thread(transfer, "ZipFileInfoProvider B");
            t.start();
        } catch (IOException e) {
            // Reached when opening or mounting the archive fails, before any thread starts. The
            // Status is completed here because no finished() callback will run.
            UiFileTransferType.EXTRACT_ARCHIVE.showError(parent, source);
            status.markCompleted();
        }
    }
}
