/*
 * Builds archive commands as strings, with each path run through quoteSingleQuotes and wrapped in
 * single quotes, and runs them through one shared Matlab evaluator. Extraction blocks the caller
 * until the evaluation's completion callback reports a status, then returns a forced-hidden
 * temporary folder that removeTemp later deletes and unhides. Creation returns at once. Its
 * callback either shows an error dialog on the event thread, or notifies the file system and, for
 * a new archive, starts a rename in the table.
 */
package com.mathworks.mlwidgets.explorer.archive;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;

/**
 * Methods for creating a zip or tar archive and extracting the contents of an
 * archive to a temporary folder.
 */
public final class ArchiveUtils {
    /**
     * One evaluator, shared by every call in this class.
     */
    private static final Matlab sMatlab = new Matlab();

    private ArchiveUtils() { /* prevent instantiation */ }

    /**
     * Blocks the calling thread until the evaluation completes; file must match an ArchiveType,
     * because the type is used without a null check.
     */
    public static File extractToTemp(FileWithAttributes file, File location) throws IOException {
        final ArchiveType type = ArchiveType.get(file);
        // The folder is created under location, and its name is derived from "." plus the
        // archive's name and ".tmp".
        final File targetDir = FileUtils.getNextNamedFile(location, "." + file.getName(), ".tmp", false, "",
                new FileFilter[0]);
        // Registered as forced-hidden before it exists on disk; removeTemp undoes this
        // registration.
        DocumentManager.addToForcedHiddenFiles(targetDir);
        targetDir.mkdirs();

        // For a zip this gives unzip('<archive path>', '<target path>').
        final String extractCommand = type.getExtractCommand() + "('" +
                StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "', '"  +
                StringUtils.quoteSingleQuotes(targetDir.getAbsolutePath()) + "')";

        // The latch and holder hand the callback's outcome back to this blocked caller; success
        // starts false.
        final CountDownLatch latch = new CountDownLatch(1);
        final Holder<Boolean> success = new Holder<Boolean>();
        success.set(false);

        sMatlab.eval(extractCommand, new CompletionObserver() {
            public void completed(int id, Object o) {
                // Only an execution status of 0 counts as success; any other value leads to the
                // IOException below.
                success.set(Matlab.getExecutionStatus(id) == 0);
                latch.countDown();
            }
        });

        try {
            // An interrupt while waiting is rethrown as IllegalStateException, not IOException.
            latch.await();
        } catch (InterruptedException ie) {
            throw new IllegalStateException(ie);
        }

        if (success.get()) {
            return targetDir;
        } else {
            throw new IOException("Could not extract to " + targetDir.getAbsolutePath());
        }
    }

    /**
     * A deletion failure is logged and swallowed, and the folder is unhidden in either case.
     */
    public static void removeTemp(File dir) {
        try {
            org.apache.commons.io.FileUtils.forceDelete(dir);
        } catch (IOException e) {
            Log.logException(e);
        }

        DocumentManager.removeFromForcedHiddenFiles(dir);
    }

    /**
     * Returns before the archive is built; archive must end in an extension known to ArchiveType.
     * File names are made relative to rootFolder, which is also passed as the command's third
     * argument. updating picks the error text and whether a rename follows.
     */
    public static void createArchive(final DocumentTable table,
                                     final Status status,
                                     final File archive,
                                     final File rootFolder,
                                     final List<File> files,
                                     final boolean updating)
    {
        String cellArrayLiteral = getQuotedCellArrayLiteral(rootFolder, files);
        String quotedDest = getQuotedFile(rootFolder);
        String quotedFileName = '\'' + StringUtils.quoteSingleQuotes(archive.getAbsolutePath()) + '\'';

        // Wrapped only so that ArchiveType.get can test its extension.
        FileWithAttributes fwa = new FileWithAttributes(archive, 0, 0, false);
        ArchiveType type = ArchiveType.get(fwa);

        // For example, with files /r/x.m and /r/s/y.m under root /r this evaluates zip('/r/a.zip',
        // {'x.m', 's/y.m'}, '/r').
        String expression = type.getCreateCommand() + '(' + quotedFileName + ", " + cellArrayLiteral + ", " + quotedDest + ')';
        sMatlab.eval(expression, new CompletionObserver() {
            public void completed(int id, Object o) {
                if (Matlab.getExecutionStatus(id) != 0) {
                    // On both paths the status is marked completed before any dialog or rename is
                    // queued.
                    status.markCompleted();
                    if (updating) {
                        ArchiveUtils.error(table, MessageFormat.format(ExplorerResources.getString("zipfile.update.error"), archive.getName()), ExplorerResources.getString("zipfile.update.error.title"));
                    } else {
                        ArchiveUtils.error(table, ExplorerResources.getString("zipfile.create.error"), ExplorerResources.getString("zipfile.create.error.title"));
                    }
                } else {
                    // Both a created and a changed event are sent, covering a new archive and an
                    // updated one.
                    FileSystemUtils.getFileSystemNotifier().created(archive);
                    FileSystemUtils.getFileSystemNotifier().changed(archive);
                    // Waits for pending grouping transactions before completing the status; the
                    // rename of a new archive is also deferred until they finish.
                    table.getGroupingModel().waitForPendingTransactions();
                    status.markCompleted();
                    if (!updating) {
                        table.continueAfterPendingTransactions(new Runnable() {
                            public void run() {
                                table.rename(DocumentManager.retrieveDocument(archive));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Always shows the dialog on the event dispatch thread, since it is called from completion
     * callbacks.
     */
    static void error(final Component parent, final String message, final String title) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Builds a cell-array literal of paths relative to parent, e.g. /r/a.m and /r/s/b.m become
     * "{'a.m', 's/b.m', " and are then trimmed to "{'a.m', 's/b.m'}".
     */
    private static String getQuotedCellArrayLiteral(File parent, List<File> files) {
        StringBuilder builder = new StringBuilder("{");
        for (File f : files) {
            String stripped = stripPrefix( parent.getAbsolutePath(), f.getAbsolutePath());

            builder.append('\'');
            builder.append(StringUtils.quoteSingleQuotes(stripped));
            builder.append("', ");
        }

        // Cuts the trailing ", " left by the last entry; with an empty list the length would go
        // negative and throw, so files must be non-empty.
        builder.setLength(builder.length() - 2);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Cuts prefix.length() characters without checking that they match, then drops leading
     * separators: prefix /r with name /r/s/b.m gives /s/b.m, then s/b.m.
     */
    private static String stripPrefix(String prefix, String name) {
        String stripped = name.substring(prefix.length());
        while (stripped.startsWith("/") || stripped.startsWith("\\")) {
            stripped = stripped.substring(1);
        }
        return stripped;
    }

    private static String getQuotedFile(File file) {
        return "'" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "'";
    }

}
