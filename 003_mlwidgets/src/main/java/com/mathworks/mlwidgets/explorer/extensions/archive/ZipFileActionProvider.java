/*
 * Contributes a context-menu action that packs the explicit selection, or the current folder when
 * nothing is selected, into a new .zip file. createArchive first writes an empty archive file in a
 * transaction. It then starts a UiFileTransfer on a background thread that copies the sources with
 * the archive as the destination, and returns a Status at once. When the copy finishes, finish
 * waits for the table's pending transactions and then starts an in-place rename of the new
 * archive. The helper methods share one rule: an empty selection means the folder itself is the
 * source.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.TransactionLogic;
import com.mathworks.mlwidgets.explorer.util.UiFileTransfer;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.util.AsyncReceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public final class ZipFileActionProvider implements ActionProvider {
    private static final ActionDefinition CREATE_ZIP = new ActionDefinition("createZip",
                                                                            CoreMenuSection.NEW_RENAME_DELETE.getSection(),
                                                                            ExplorerResources.getString("context.zip"));

    /**
     * Always hidden in MATLAB Online. A null target counts as applicable, and a mount point is
     * judged by the entry beneath it, so only real underlying entries qualify.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry target) {
        // Check if we are on MATLAB Online.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            // DO NOT enable zip for MATLAB Online.
            return false;
        }
        if (target == null) {
            return true;
        } else {
             // for mount points, check the underlying entry
            final FileSystemEntry entry = VirtualFileSystem.getUnderlyingEntryIfMountPoint(target);
            return entry.isReal();
        }
    }

    @Override
    public void configureActions(final ActionRegistry registry) {
        registry.defineAction(CREATE_ZIP).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                                new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput input) {
                return createArchive(input, ".zip");
            }
        });

        // Places the new action relative to the built-in rename action in the menu.
        registry.setActionPosition(CREATE_ZIP,
             registry.getAction(CoreActionID.RENAME).getDefinition());
    }

    private static Status createArchive(final ActionInput input, final String extension) {
        final Status status = new Status(ExplorerResources.getString("progress.archive.creating"), true);
        final FileSystem system = input.getLocation().getSystem();
        final FileLocation archive = getDefaultArchive(input, extension);
        try {
            // Writes the archive location as an empty file before the copy starts. An IOException
            // here is ignored and the copy is still attempted.
            FileSystemUtils.withTransaction(system, new TransactionLogic() {
                @Override
                public void run(FileSystemTransaction transaction) throws IOException {
                    final OutputStream stream = transaction.getOutputStream(archive);
                    stream.close();
                }
            });
        } catch (IOException carryOn) {
        }
        final UiFileTransfer transfer = new UiFileTransfer(input.getComponent(),
                                                           UiFileTransferType.COPY,
                                                           system,
                                                           archive,
                                                           getRoot(input),
                                                           getSourceFileList(input),
                                                           new AsyncReceiver<FileLocation>() {
            @Override
            public boolean receive(final FileLocation location) {
                return true;
            }

            @Override
            public void finished() {
                // Runs in the transfer's callback when copying ends; the Status is marked
                // completed only after the rename has been scheduled.
                finish(input, system, archive);
                status.markCompleted();
            }
        });
        final Thread t = new Thread(transfer, "ZipFileActionProvider");
        t.start();
        return status;
    }

    private static void finish(final ActionInput input,
                               final FileSystem system,
                               final FileLocation archive) {
        // Assumes the action was invoked from a file table; any other ActionInput fails this cast.
        final FileTable table = ((TableActionInput)input).getTable();
        // The rename is queued behind the table's pending transactions, and if the archive entry
        // can't be resolved, no rename happens.
        table.getGroupingModel().waitForPendingTransactions();
        table.continueAfterPendingTransactions(new Runnable() {
            public void run() {
                try {
                    table.rename(system.getEntry(archive));
                }
                catch (IOException e) {
                    // Do nothing.
                }
            }
        });
    }

    private static List<FileSystemEntry> getSourceFileList(final ActionInput input) {
        // With no selection, the current folder itself is archived as a single-element list.
        if (input.getSelection().isEmpty()) {
            return Arrays.asList(input.getLocation());
        } else {
            return input.getSelection();
        }
    }

    private static FileLocation getRoot(final ActionInput input) {
        final FileLocation location = input.getLocation().getLocation();
        // Pairs with getSourceFileList: when the folder itself is the source, its parent is the
        // root; otherwise the root is the folder holding the selection.
        return input.getSelection().isEmpty() ? location.getParent() : location;
    }

    private static FileLocation getDefaultArchive(final ActionInput input,
                                                  final String extension) {
        final FileLocation location = input.getLocation().getLocation();
        // Three naming cases, each placing the archive in the current location. No selection names
        // it after the folder, one selection names it after that entry, and several selections get
        // an untitled name.
        if (input.getSelection().isEmpty()) {
            return FileSystemUtils.getNextNamedFile(input.getLocation().getSystem(),
                                                    location,
                                                    input.getLocation().getName(),
                                                    extension,
                                                    false,
                                                    "");
        } else if (input.getSelection().size() == 1) {
            String name = input.getSelection().get(0).getName();
            // Only files lose their extension: "report.txt" becomes "report" before ".zip" is
            // added, while a folder "data.v2" keeps its full name.
            if (!input.getSelection().get(0).isFolder()) {
                final int index = name.lastIndexOf('.');
                if (index >= 0) {
                    name = name.substring(0, index);
                }
            }
            return FileSystemUtils.getNextNamedFile(input.getSelection().get(0).getSystem(),
                                                    location,
                                                    name,
                                                    extension,
                                                    false,
                                                    "");
        } else {
            return FileSystemUtils.getNextUntitledFile(input.getLocation().getSystem(),
                                                       location,
                                                       extension);
        }
    }
}
