/*
 * Stages edits to an archive in a temporary folder and writes them back into the zip file when the
 * transaction is closed. Each operation rebuilds its archive location beneath the temporary root
 * and hands it to a transaction on that folder's own file system. The multi-file delete waits for
 * that transaction to finish, drops the archive's cached entries and queues the caller's
 * completion callback. Close must come last: it closes the temporary transaction, recompresses the
 * folder into the zip, flushes cached entries again and only then runs the queued callbacks.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mlwidgets.explorer.model.table.ExplorerRefreshDaemon;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.TransactionLogic;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.Predicate;
import com.mathworks.util.ThrowableClosure;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Functionality to apply modification to an archive file opened through a {@link ZipFileSystem}.
 * Operations are applied to a temporary folder whose content is compressed back into the archive
 * when the transaction is closed.
 */
final class ZipFileTransaction implements FileSystemTransaction
{
    private final ZipFileSystem fSystem;

    private final FileSystemEntry fZipFile;

    /**
     * A folder in some temporary location away from the file system. The uncompressed file system
     * data is held here. It is compressed to the zip file above on close.
     */
    private final FileSystemEntry fTempRoot;

    /**
     * The transaction that this class mediates to perform operations against the temporary workspace.
     */
    private final FileSystemTransaction fTempTransaction;

    /**
     * Completion callbacks held back until close, so they fire only after the archive has been
     * rewritten.
     */
    private final List<Runnable> fOutputRunnables;

    ZipFileTransaction(ZipFileSystem system, FileSystemEntry zipFile) throws IOException
    {
        fSystem = system;
        fZipFile = zipFile;
        // The archive's root entry is passed to a utility that yields the workspace folder; that
        // folder's own file system supplies the transaction that every operation below is routed
        // through.
        fTempRoot = MLFileSystemUtils.getMatlabAccessibleEntry(fSystem.getEntry(FileLocation.ROOT), false);
        fTempTransaction = fTempRoot.getSystem().createTransaction();
        fOutputRunnables = new LinkedList<Runnable>();
    }

    @Override
    public FileSystem getSystem()
    {
        return fSystem;
    }

    @Override
    public OutputStream getOutputStream(FileLocation location) throws IOException
    {
        // The archive path is re-rooted under the workspace; for example "/a/b.txt" becomes the
        // same relative path beneath the temporary root's location.
        FileLocation tempLocation = new FileLocation(fTempRoot.getLocation(), location.toString());
        return fTempTransaction.getOutputStream(tempLocation);
    }

    @Override
    public void setPermissions(FileLocation location, long mode) throws IOException
    {
        FileLocation tempLocation = new FileLocation(fTempRoot.getLocation(), location.toString());
        fTempTransaction.setPermissions(tempLocation, mode);
    }

    @Override
    public void createDirectory(FileLocation location) throws IOException
    {
        FileLocation tempLocation = new FileLocation(fTempRoot.getLocation(), location.toString());
        fTempTransaction.createDirectory(tempLocation);
    }

    @Override
    public void delete(FileLocation location, boolean recycle) throws IOException
    {
        FileLocation tempLocation = new FileLocation(fTempRoot.getLocation(), location.toString());
        fTempTransaction.delete(tempLocation, recycle);
    }

    @Override
    public void delete(Component parent, List<FileLocation> files, boolean recycle,
            Predicate<FileSystemEntry> genericConfirmation, final AsyncReceiver<FileLocation> output) throws IOException
    {
        // Every requested archive location is re-rooted the same way before the batch delete.
        List<FileLocation> tempFiles = new ArrayList<FileLocation>();
        for (FileLocation file : files)
        {
            tempFiles.add(new FileLocation(fTempRoot.getLocation(), file.toString()));
        }

        // The temporary transaction reports completion through the receiver, possibly on another
        // thread, so this method blocks on a one-count latch until finished() has flushed the
        // entries and queued the callback.
        final CountDownLatch latch = new CountDownLatch(1);
        fTempTransaction.delete(parent, tempFiles, recycle, genericConfirmation, new AsyncReceiver<FileLocation>() {
            @Override
            public boolean receive(FileLocation location)
            {
                // Mapped back from the temporary folder to the archive location.
                return output.receive(location.stripPrefix(fTempRoot.getLocation()));
            }

            @Override
            public void finished()
            {
                // Drop the cached entries; completion is reported when the transaction closes.
                fSystem.flushEntries();
                // The caller's finished() is not called here; it is wrapped and stored, and close
                // runs it once the archive content really reflects the deletion.
                fOutputRunnables.add(new Runnable() {
                    @Override
                    public void run()
                    {
                        output.finished();
                    }
                });
                latch.countDown();
            }
        });

        try
        {
            // Returning only after the countdown means the flush and queued callback are in place
            // before the caller goes on to close the transaction.
            latch.await();
        }
        catch (InterruptedException x)
        {
            // An interrupt while waiting is rethrown unchecked, because the method can only
            // declare IOException.
            throw new IllegalStateException(x);
        }
    }

    @Override
    public void move(FileLocation source, FileLocation destination) throws IOException
    {
        FileLocation tempDestination = new FileLocation(fTempRoot.getLocation(), destination.toString());
        FileLocation tempSource = new FileLocation(fTempRoot.getLocation(), source.toString());
        fTempTransaction.move(tempSource, tempDestination);
    }

    @Override
    public void copy(FileLocation source, FileLocation destination) throws IOException
    {
        FileLocation tempSource = new FileLocation(fTempRoot.getLocation(), source.toString());
        FileLocation tempDestination = new FileLocation(fTempRoot.getLocation(), destination.toString());
        fTempTransaction.copy(tempSource, tempDestination);
    }

    @Override
    public void close() throws IOException
    {
        // The temporary transaction is closed first so that its pending changes are on disk before
        // the folder is read back for compression.
        fTempTransaction.close();
        compressFromTemp(fTempRoot, fZipFile);
        // Flushing after compression makes the next lookup re-read the new archive instead of the
        // cached listing from before the edits.
        fSystem.flushEntries();
        // Report the deferred completions.
        for (Runnable disposer : fOutputRunnables)
        {
            disposer.run();
        }
        // Clearing the list keeps a second close from reporting the same completions twice.
        fOutputRunnables.clear();
    }

    /**
     * Compress the temporary folder's content into archive entries.
     * 
     * @param temp
     *            folder containing the temporary content to source.
     * @param zipFile
     *            destination zip file, which may or may not exist yet.
     */
    private static void compressFromTemp(final FileSystemEntry temp, final FileSystemEntry zipFile) throws IOException
    {
        // Write the archive within a transaction on its file system.
        FileSystemUtils.withTransaction(zipFile.getSystem(), new TransactionLogic() {
            @Override
            public void run(FileSystemTransaction transaction) throws IOException
            {
                // A holder lets both the traversal closure and the finally block reach the stream
                // opened in the try-with-resources below.
                final Holder<ZipArchiveOutputStream> output = new Holder<ZipArchiveOutputStream>();
                final Holder<Boolean> empty = new Holder<Boolean>();
                empty.set(true);

                try
                {
                    // The archive is written through a transaction on the zip file's own file
                    // system, at the zip file's location, so it can be created if it does not yet
                    // exist.
                    try (ZipArchiveOutputStream zipOutputStream = new ZipArchiveOutputStream(transaction.getOutputStream(zipFile.getLocation())))
                    {
                        // Store the entry names as UTF-8.
                        zipOutputStream.setEncoding("UTF-8");

                        output.set(zipOutputStream);
                        // Every entry under the temporary folder is visited iteratively, folders
                        // as well as files, and each becomes one archive entry.
                        FileSystemUtils.traverse(temp, FileSystemUtils.TraversalMode.ITERATIVE,
                                new ThrowableClosure<Void, FileSystemEntry, IOException>() {
                                    @Override
                                    public Void run(FileSystemEntry file) throws IOException
                                    {
                                        // The workspace prefix is stripped so the path is relative
                                        // to the archive; backslashes become forward slashes
                                        // because zip entry names use '/'.
                                        FileLocation location = file.getLocation().stripPrefix(temp.getLocation());
                                        String pathInZip = location.toString().replace('\\', '/');
                                        if (file.isFolder())
                                        {
                                            // A trailing slash is what marks a zip entry as a
                                            // directory rather than a file.
                                            pathInZip += "/";
                                        }

                                        // A path that is just "/" gets no entry of its own; any
                                        // other path marks the archive as non-empty.
                                        if (!pathInZip.equals("/"))
                                        {
                                            empty.set(false);
                                            if (pathInZip.startsWith("/"))
                                            {
                                                // Zip entry names carry no leading slash, so
                                                // "/a/b.txt" is stored as "a/b.txt".
                                                pathInZip = pathInZip.substring(1);
                                            }
                                            ZipArchiveEntry entry = new ZipArchiveEntry(pathInZip);
                                            // Size and modification time are copied from the
                                            // temporary file; folders get only the header, while
                                            // files also have their bytes copied in.
                                            entry.setSize(file.getSize());
                                            entry.setTime(file.getDateModified().getTime());
                                            output.get().putArchiveEntry(entry);
                                            if (!file.isFolder())
                                            {
                                                FileSystemUtils.copy(file, output.get());
                                            }

                                            // Each entry is closed before the next
                                            // putArchiveEntry, as ZipArchiveOutputStream requires
                                            // one open entry at a time.
                                            output.get().closeArchiveEntry();
                                        }

                                        return null;
                                    }
                                });
                    }
                }
                finally
                {
                    // If the stream was created then make sure it is closed.
                    if (output.get() != null)
                    {
                        try
                        {
                            // Once a stream exists, the closing steps and the explorer refresh
                            // request run here, and any IOException they raise is ignored so it
                            // does not replace an error from the traversal.
                            output.get().closeArchiveEntry();
                            output.get().close();
                            ExplorerRefreshDaemon.getInstance().refreshAfterDelete();
                        }
                        catch (IOException iox)
                        {
                        }
                    }
                }
            }
        });
    }
}
