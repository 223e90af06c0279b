/*
 * Applies changes to the real disk for the explorer and reports each one through file system
 * notifications so that views can update. Single operations open streams, create folders, copy,
 * move and delete. Depending on platform and flags, a delete is a move to the temp folder, a
 * recursive native delete, a MATLAB rmdir call or a commons-io delete. The batch delete suspends
 * the explorer's auto refresh, deletes or recycles each file while passing finished locations to a
 * receiver, and then refreshes and resumes auto refresh. A move across folders is a copy followed
 * by a permanent delete.
 */
package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.cfbutils.StatEntry;
import com.mathworks.cfbutils.StatEntryReceiver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mlwidgets.explorer.model.table.ExplorerRefreshDaemon;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

final class RealFileSystemTransaction implements FileSystemTransaction {

    private final static Matlab MATLAB = new Matlab();
    /**
     * Recycle target on Linux, resolved once from java.io.tmpdir, with /tmp/ as the fallback.
     */
    private static FileLocation sUnixTempLocation;
    
    @Override
    public FileSystem getSystem() {
        return RealFileSystem.getInstance();
    }

    @Override
    public OutputStream getOutputStream(FileLocation location) throws IOException {
        // Opening the stream creates or truncates the file, so created and changed are both sent
        // before any bytes are written.
        OutputStream result = new FileOutputStream(location.toFile());
        FileSystemNotificationUtils.created(location.toFile());
        FileSystemNotificationUtils.changed(location.toFile());
        return result;
    }

    @Override
    public void setPermissions(FileLocation location, long mode) throws IOException {
        // Permissions are left unchanged.
    }

    @Override
    public void createDirectory(FileLocation location) throws IOException {
        File file = location.toFile();
        // The mkdirs result is not used; success is judged by the existence lookup, which also
        // accepts a folder that was already there.
        file.mkdirs();
        if (!getSystem().exists(location)) {
            throw new IOException("Could not create " + location);
        }
        FileSystemNotificationUtils.created(location.toFile());
    }

    @Override
    public void delete(FileLocation location, boolean recycle) throws IOException {
        // On Linux recycling is a move into the temp folder under the same name, and move sends
        // the notifications.
        if (recycle && PlatformInfo.isLinux()) {
            if (sUnixTempLocation == null) {
                try {
                    String tempDir = System.getProperty("java.io.tmpdir");
                    sUnixTempLocation = new FileLocation(tempDir);
                } catch (Exception e) {
                    sUnixTempLocation = new FileLocation("/tmp/");
                }
            }
            move(location, new FileLocation(sUnixTempLocation, location.getName()));
        } else {
            File file = location.toFile();
            // Only permanent deletes of folders on Mac use the native recursive walk. Every other
            // case reaching this branch, including a recycle request on Windows or Mac, deletes
            // permanently below.
            if (PlatformInfo.isMacintosh() && !recycle && file.isDirectory()) {
                deleteMacDirectory(file);
            } else {
                try {
                    // Folders go to MATLAB's rmdir with the s flag when MATLAB is available; the
                    // path is passed through quoteSingleQuotes because it sits inside a
                    // single-quoted argument.
                    if (file.isDirectory() && Matlab.isMatlabAvailable()) {
                        MATLAB.evalNoOutput("rmdir('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "','s')");
                    } else {
                        FileUtils.forceDelete(file);
                    }
                } catch (Exception e) {
                    // Delete errors are printed and thrown, so no deleted notification is sent.
                    System.out.println(e.getMessage());
                    // Failures that are not I/O exceptions are wrapped, so callers only ever see
                    // IOException.
                    throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
                }
            }
            FileSystemNotificationUtils.deleted(file);
        }
    }

    /**
     * Deletes depth first: files are removed and reported one by one, subfolders are handled
     * recursively, and the root is removed last.
     */
    private static void deleteMacDirectory(final File root) throws IOException {
        // Holds a failure raised inside the receiver, which cannot throw it. Once a failure is
        // held, the receiver returns false and stops the native listing.
        final Holder<IOException> exception = new Holder<IOException>();
        NativeCfb.listFiles(root.getAbsolutePath(), new StatEntryReceiver() {
            @Override
            public boolean receive(StatEntry entry) {
                File file = new File(root, entry.getName());
                if (entry.s_isdir) {
                    try {
                        deleteMacDirectory(file);
                    } catch (IOException iox) {
                        exception.set(iox);
                    }
                } else {
                    if (!file.delete()) {
                        exception.set(new IOException("Could not delete " + file.getAbsolutePath()));
                    }
                    FileSystemNotificationUtils.deleted(file);
                }
                return exception.get() == null;
            }
        });
        if (exception.get() != null) {
            throw exception.get();
        }
        // Reached only when no child failed, so the root should be empty by now.
        if (!root.delete()) {
            throw new IOException("Could not delete " + root.getAbsolutePath());
        }
        FileSystemNotificationUtils.deleted(root);
    }
    
    @Override
    public void delete(Component parent, List<FileLocation> files, boolean recycle, final Predicate<FileSystemEntry> genericConfirmation, final AsyncReceiver<FileLocation> output) throws IOException {
        // Auto refresh stays suspended for the whole batch and is resumed by
        // refreshAfterDeleteOperation when the batch ends.
        final com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon instance = ExplorerRefreshDaemon.getInstance();
        instance.suspendAutoRefresh(true);
        // The locations are converted to files up front for the native Windows recycle call.
        File[] actualFiles = new File[files.size()];
        Iterator<FileLocation> iterator = files.iterator();
        for (int i = 0; i < actualFiles.length; i++) {
            actualFiles[i] = iterator.next().toFile();
        }
        if (recycle && PlatformInfo.isWindows()) {
            // The native call reports each deleted file back. Only its finished callback forwards
            // completion and resumes refreshing.
            WindowsNativeRecycle.windowsNativeDelete(parent, actualFiles, new AsyncReceiver<File>() {
                @Override
                public boolean receive(File file) {
                    FileSystemNotificationUtils.deleted(file);
                    return output.receive(new FileLocation(file));
                }

                @Override
                public void finished() {
                    output.finished();
                    refreshAfterDeleteOperation();
                }
            });
        } else if (recycle && PlatformInfo.isMacintosh()) {
            try {
                for (FileLocation location : files) {
                    // A trash counts as successful only if the file is also gone afterwards.
                    boolean result = NativeCfb.trashFile(location.toString()) && !location.toFile().exists();
                    // When trashing fails, the confirmation predicate decides whether to delete
                    // permanently instead; a refused file is skipped and not reported.
                    if (!result && genericConfirmation.accept(RealFileSystem.getInstance().getEntry(location))) {
                        // Fallback: Permanently delete
                        delete(location, false);
                        FileSystemNotificationUtils.deleted(location.toFile());
                        // A false return from the receiver stops the batch; the finally block
                        // still sends finished and resumes refresh.
                        if (!output.receive(location)) {
                            break;
                        }
                    } else if (result) {
                        FileSystemNotificationUtils.deleted(location.toFile());
                        if (!output.receive(location)) {
                            break;
                        }
                    }
                }
            } finally {
                output.finished();
                refreshAfterDeleteOperation();
            }
        } else {
            try {
                for (FileLocation location : files) {
                    // Each file must pass the confirmation before it is deleted; declined files
                    // are skipped without being reported.
                    if (genericConfirmation.accept(RealFileSystem.getInstance().getEntry(location))) {
                        delete(location, recycle);
                        if (!output.receive(location)) {
                            break;
                        }
                    }
                }
            } finally {
                output.finished();
                refreshAfterDeleteOperation();
            }
        }
    }

    @Override
    public void move(FileLocation source, FileLocation destination) throws IOException {
        // A rename is enough within one folder. Across folders the source is copied, reported as
        // moved and then deleted permanently, so a failed copy leaves the source in place.
        if (source.getParent().equals(destination.getParent())) {
            File sourceFile = source.toFile();
            File destinationFile = destination.toFile();
            if (!sourceFile.renameTo(destinationFile)) {
                throw new IOException("Could not move " + sourceFile + " to " + destinationFile);
            }
            FileSystemNotificationUtils.moved(source.toFile(), destination.toFile());
        } else {
            copy(source, destination);
            FileSystemNotificationUtils.moved(source.toFile(), destination.toFile());
            delete(source, false);
        }
    }

    @Override
    public void copy(FileLocation source, FileLocation destination) throws IOException {
        File sourceFile = new File(source.toString());
        File destinationFile = new File(destination.toString());
        // copyDirectory copies the whole tree; copyFile copies a single file.
        if (sourceFile.isDirectory()) {
            FileUtils.copyDirectory(sourceFile, destinationFile);
        } else {
            FileUtils.copyFile(sourceFile, destinationFile);
        }
        // On Unix the source's mode bits are applied to the destination path itself; a missing
        // stat leaves the destination's mode as the copy made it.
        if (PlatformInfo.isUnix()) {
            StatEntry stat = NativeCfb.getStat(source.toString());
            if (stat != null) {
                NativeCfb.setPermissions(
                        destination.toString(),
                        stat.st_mode);
            }
        }
        FileSystemNotificationUtils.created(destinationFile);
    }
    
    @Override
    public void close() {
        // Nothing to do
    }
    
    /**
     * Refreshes first and then lifts the suspension set at the start of the batch delete.
     */
    private static void refreshAfterDeleteOperation() {
        ExplorerRefreshDaemon.getInstance().refreshAfterDelete();
        ExplorerRefreshDaemon.getInstance().suspendAutoRefresh(false);
    }

}
