/*
 * Adds files dropped onto an archive in a GroupingTable to that archive. transfer returns a Status
 * at once and works on a new thread. It unpacks the target into a temp directory beside it, copies
 * the dropped files in with the context's current location as their relative root, and then
 * rewrites the target archive from the temp directory's top-level contents. The temp directory is
 * removed when the status completes or is cancelled. If extraction fails, the status is completed
 * and an error message shown instead.
 */
package com.mathworks.mlwidgets.explorer.archive;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.control.FileTransfer;
import com.mathworks.mlwidgets.explorer.control.FileTransferType;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class ArchiveTransferHandler implements ReceiveHandler<Document> {
    private final DocumentContext fContext;

    public ArchiveTransferHandler(DocumentContext context) {
        fContext = context;
    }

    /**
     * Accepts only a non-null target that ArchiveType recognizes, and only transfers carrying a
     * Java file list; the paused flag plays no part.
     */
    public boolean accept(Document document, Transfer transfer, boolean paused) {
        return document != null && transfer.isDataFlavorAvailable(MJDataFlavor.javaFileListFlavor) &&
               ArchiveType.get(document.getFileWithAttributes()) != null;
    }

    /**
     * Always copies, so dropped files are not moved away from their source.
     */
    public boolean shouldForceCopy(Transfer transfer) {
        return true;
    }

    public Status transfer(final GroupingTable<Document> table, final Document target, final Transfer data, boolean pauseTransfer, boolean complete) {
        String message = MessageFormat.format(ExplorerResources.getString("progress.archive.updating"), target.getName());
        final Status status = new Status(message, true);

        new Thread(new Runnable() {
            public void run() {
                List<File> fileList = data.getTransferList(MJDataFlavor.javaFileListFlavor);

                final Holder<File> temp = new Holder<File>();
                try {
                    // The archive is unpacked into a temp directory beside the target.
                    temp.set(ArchiveUtils.extractToTemp(target.getFileWithAttributes(), target.getFile().getParentFile()));
                }
                catch (IOException exception) {
                    status.markCompleted();
                    ArchiveUtils.error(table,
                                       MessageFormat.format(ExplorerResources.getString("zipfile.update.error"), target.getName()),
                                       ExplorerResources.getString("zipfile.update.error.title"));
                    return;
                }

                // Registered only after extraction succeeded, so the temp directory is removed on
                // completion or cancellation, including after the archive is rewritten.
                status.addCompletionOrCancellationRunnable(new Runnable() {
                    public void run() {
                        ArchiveUtils.removeTemp(temp.get());
                    }
                });

                ArchiveTransferHandler.copy(table,
                                            FileNamespace.getInstance().getLocation(temp.get()),
                                            ArchiveTransferHandler.this.fContext.getLocation(),
                                            fileList,
                                            new Runnable() {
                    public void run() {
                        File[] directory = temp.get().listFiles();

                        if (directory != null) {
                            // The archive is rebuilt at the target's own file with the temp
                            // directory as root, from its top-level entries; the table is cast to
                            // DocumentTable for ArchiveUtils.
                            ArchiveUtils.createArchive((DocumentTable)table, status, target.getFile(), temp.get(), Arrays.asList(directory), true);
                        }
                    }
                });
            }
        }).start();

        return status;
    }

    /**
     * Runs an UPDATE_ARCHIVE FileTransfer on its own thread, so the caller's thread returns right
     * away. The receiver accepts every file, and finishCode runs when the transfer reports it has
     * finished.
     */
    private static void copy(final GroupingTable<Document> table, final DocumentLocation destination, final DocumentLocation relativeRoot, final List<File> toCopy, final Runnable finishCode) {
        new Thread(new Runnable() {
            public void run() {
            	FileTransfer transfer = new FileTransfer(table, FileTransferType.UPDATE_ARCHIVE, DocumentUtils.getFile(destination), DocumentUtils.getFile(relativeRoot), toCopy);
                transfer.run(new AsyncReceiver<File>() {
                    public boolean receive(File data) {
                        return true;
                    }

                    public void finished() {
                        finishCode.run();
                    }
                });
            }
        }).start();
    }
}
