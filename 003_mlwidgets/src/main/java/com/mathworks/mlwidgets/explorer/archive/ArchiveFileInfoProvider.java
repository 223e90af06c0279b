/*
 * Takes over archive files recognized by ArchiveType. Open-as-text is disabled, Open and a new
 * Extract action both run extraction, and Open is hidden from the context menu. Extraction creates
 * one Status per selected document, returns them combined at once, and does the work on a new
 * thread. Each archive is unpacked to a temp directory next to it, and a destination folder is
 * created and selected in the table. The user is asked on the event thread before filling a
 * non-empty folder, and the entries are moved in. The temp directory is removed when the move
 * finishes or the user declines. getFileInfo adds no file info.
 */
package com.mathworks.mlwidgets.explorer.archive;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.model.actions.StatusReceiver;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.Holder;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public class ArchiveFileInfoProvider implements FileInfoProvider, ActionProvider {
    private static final ActionDefinition EXTRACT = new ActionDefinition("extract-archive", "Explorer", CoreMenuSection.OPEN.getSection(), ExplorerResources.getString("context.extract"));

    /**
     * Directories are excluded; a file counts only when ArchiveType recognizes it.
     */
    public boolean isApplicable(FileWithAttributes file) {
        return !file.isDirectory() && ArchiveType.get(file) != null;
    }

    public void configureActions(ActionRegistry actions) {
        actions.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);

        StatusRunnable<ActionInput> extract = new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                return extractArchives(input);
            }
        };

        // Extract and Open share one runnable, so invoking Open on an archive extracts it.
        actions.defineAction(EXTRACT).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, extract);
        actions.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, extract);
        actions.setActionPosition(EXTRACT, actions.getAction(CoreActionID.OPEN).getDefinition());
        actions.getAction(CoreActionID.OPEN).setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }

    public FileInfo getFileInfo(FileWithAttributes file) {
        return null;
    }

    private static Status extractArchives(final ActionInput context) {
        final List<Status> result = new ArrayList<Status>();
        final List<Document> selection = context.getSelection();

        Document singleSelection = null;
        if (selection.size() == 1) {
            singleSelection = selection.get(0);
        }
        // The message names the archive only when exactly one document is selected; otherwise the
        // generic multiple-file message is used for every Status.
        final String message = singleSelection != null ?
                               MessageFormat.format(ExplorerResources.getString("progress.extract"), singleSelection.getName()) :
                               ExplorerResources.getString("progress.extract.multiple");
        // All statuses exist before the thread starts, so the combined Status can be returned at
        // once; result index i belongs to selection index i.
        for (int i = 0; i < selection.size(); ++i) {
            result.add(new Status(message, true));
        }

        new Thread(new Runnable() {
            public void run() {
               for (int i = 0; i < selection.size(); ++i) {
                    Document document = selection.get(i);
                    Status status = result.get(i);

                    // Non-archive documents are marked completed right away, so their Status does
                    // not stay open.
                    if (ArchiveType.get(document.getFileWithAttributes()) != null) {
                        // Each archive is extracted into the folder that contains it.
                        File destination = document.getFile().getParentFile();
                        extractArchive(status, context.getComponent(), document.getFileWithAttributes(), destination);
                    } else {
                        status.markCompleted();
                    }
                }
            }
        }).start();

        return new Status(result);
    }

    /**
     * Drops the last extension, then a trailing ".tar" in any letter case. For example,
     * "data.tar.gz" becomes "data.tar" and then "data", while "pkg.zip" becomes "pkg".
     */
    private static String stripExtension(String name) {
        name = name.substring(0, name.lastIndexOf('.'));
        if (name.toLowerCase().endsWith(".tar")) {
            name = name.substring(0, name.length() - 4);
        }
        return name;
    }

    /**
     * Runs on the extraction thread and always ends with the status completed. This happens
     * directly on error, decline or an unreadable temp directory, or through the move's receiver
     * otherwise.
     */
    private static void extractArchive(final Status status, final Component parent, FileWithAttributes file, final File destination) {
        final Holder<File> temp = new Holder<File>();
        try {
            temp.set(ArchiveUtils.extractToTemp(file, destination));
        }
        catch (IOException exception) {
            status.markCompleted();
            ArchiveUtils.error(parent, MessageFormat.format(ExplorerResources.getString("zipfile.extract.error"), file.getName()), ExplorerResources.getString("zipfile.extract.error.title"));
            return;
        }

        // listFiles returns null when the temp path cannot be listed; the status is then completed
        // with no move.
        File[] directory = temp.get().listFiles();
        if (directory != null) {
            // Special case: use directory inside archive if archive had only one.
            File actualSource;
            File actualDestination;

            // An archive holding only folder "proj" goes to destination/proj, with proj's entries
            // moved. Any other layout goes to a folder named after the archive, so "a.zip" lands
            // in destination/a.
            if (directory.length == 1 && directory[0].isDirectory()) {
                actualSource = directory[0];
                actualDestination = new File(destination, directory[0].getName());
                directory = directory[0].listFiles();
            } else {
                actualSource = temp.get();
                actualDestination = new File(destination, stripExtension(file.getName()));
            }

            // The destination is created and announced to the file system notifier before the
            // move, so the table can select it at once.
            actualDestination.mkdirs();
            FileSystemUtils.getFileSystemNotifier().created(actualDestination);
            if (parent instanceof DocumentTable) {
                // This removes the need for a refresh.
                final Document toSelect = DocumentManager.retrieveDocument(actualDestination);
                final Component parentComp = parent;
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        ((DocumentTable)parentComp).selectNewFile(toSelect, true, true);
                    }
                });
            }

            // Documents for the entries at the chosen source level; these are what the move
            // transfers.
            final List<Document> fileList = DocumentUtils.filesToDocumentsSynchronously(Arrays.asList(directory));
            
            // Confirm if non-empty destination already exists.
            if (actualDestination.exists()) {
                // Since the folder was created above, this check comes down to whether it already
                // holds entries; only then is the user asked.
                File[] existing = actualDestination.listFiles();
                if (existing != null && existing.length > 0) {
                    final Holder<Integer> response = new Holder<Integer>();
                    final String prompt = MessageFormat.format(ExplorerResources.getString("zipfile.extract.existing.destination.prompt"), file.getName(), actualDestination.getName());
                    try {
                        // invokeAndWait blocks this background thread until the user answers the
                        // dialog on the event thread.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                response.set(MJOptionPane.showConfirmDialog(parent,
                                        prompt,
                                        ExplorerResources.getString("zipfile.extract.existing.destination.title"),
                                        MJOptionPane.OK_CANCEL_OPTION,
                                        MJOptionPane.WARNING_MESSAGE));
                            }
                        });
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                    } catch (InvocationTargetException exception) {
                        // No answer was given, so the extraction is treated as declined.
                    }
                    // Anything other than OK discards the temp directory and completes the status
                    // without moving. This includes Cancel, closing the dialog, or a null answer
                    // after interruption or a dialog failure.
                    if (response.get() == null || response.get() != MJOptionPane.OK_OPTION) {
                        ArchiveUtils.removeTemp(temp.get());
                        status.markCompleted();
                        return;
                    }
                }
            }

            // Moves from the temp directory, or its single subfolder, into the destination. Each
            // moved document is reported as created. The temp directory is removed in finished,
            // after the receiver's own completion, so it stays until the move ends.
            DocumentActionManager.move(parent,
                                       FileNamespace.getInstance().getLocation(actualDestination),
                                       FileNamespace.getInstance().getLocation(actualSource),
                                       fileList,
                                       new StatusReceiver<Document>(status) {
                                            @Override
                                            public boolean receive(Document document) {
                                                FileSystemUtils.getFileSystemNotifier().created(document.getFile());
                                                return true;
                                            }

                                            @Override
                                            public void finished() {
                                                super.finished();
                                                ArchiveUtils.removeTemp(temp.get());
                                            }
                                        });
        } else {
            status.markCompleted();
        }
    }
}
