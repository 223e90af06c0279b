/*
 * Reads a ZIP archive with Apache Commons Compress, decoding entry names as cp437, and exposes its
 * entries as file system entries and readable streams. Listing and stream lookup both go through
 * withZipFile, which, under the instance lock, first resolves an accessible form of the archive
 * entry and then opens one ZipFile that later calls reuse. Each stream handed out is wrapped so
 * that a shared counter and the last opener's thread id are kept. isLocked reads that state, and
 * close shuts the archive only when the counter shows no open streams.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.util.Predicate;
import com.mathworks.util.ThrowableClosure;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FilenameUtils;

public final class CommonsCompressCp437ZipInput implements ZipInput {
    private final FileSystemEntry fZipFile;

    /**
     * Resolved from fZipFile on first use and passed to releaseMatlabAccessibleEntry in close.
     */
    private FileSystemEntry fRealZipFile;
    private ZipFile fCommonsCompressZipFile;
    /**
     * Number of streams opened and not yet closed. InputStreamFilter changes it, and its close
     * runs outside the instance lock.
     */
    private volatile int fInputStreamCount;
    /**
     * Thread id of the most recent stream opener, null until the first stream is opened.
     */
    private volatile Long fLastInputStreamThreadId;

    public CommonsCompressCp437ZipInput(FileSystemEntry zipFile) {
        fZipFile = zipFile;
    }

    @Override
    public void getEntries(final ZipFileSystem system, final Predicate<FileSystemEntry> output) throws IOException {
        withZipFile(new ThrowableClosure<Void,ZipFile,IOException>() {
            @Override
            public Void run(ZipFile file) throws IOException {
                for (Enumeration<ZipArchiveEntry> entries = file.getEntries();
                     entries.hasMoreElements(); ) {
                    ZipArchiveEntry entry = entries.nextElement();
                    // Stops as soon as the predicate returns false, so a caller can end the
                    // listing early.
                    if (!output.accept(wrapEntry(system, entry))) {
                        break;
                    }
                }
                return null;
            }
        });
    }

    @Override
    public InputStream getInputStream(final FileLocation locationInZip) throws IOException {
        return withZipFile(new ThrowableClosure<InputStream,ZipFile,IOException>() {
            @Override
            public InputStream run(ZipFile file) throws IOException {
                // Normalizing removes "." and ".." segments and uses the system separator, so on
                // Windows "a/./b.txt" becomes "a\b.txt". The lookups below then try forward
                // slashes, backslashes, no leading slash and an added leading slash, in that
                // order.
                String filename = FilenameUtils.normalize(locationInZip.toString());
                ZipArchiveEntry entry = file.getEntry(filename);

                // If the file was not found, there is the chance that there is the same file but with different separator
                if (entry == null) {
                    entry = file.getEntry(filename.replace(File.separatorChar, '/'));
                }
                if (entry == null) {
                    entry = file.getEntry(filename.replace(File.separatorChar, '\\'));
                }
                // Trim off the leading '/'.
                if (entry == null && filename.startsWith("/")) {
                    entry = file.getEntry(filename.substring(1));
                }
                if (entry == null) {
                    // For example, "dir\f.txt" on Windows is looked up as "/dir/f.txt".
                    entry = getEntryWithSeparatorPrefix(file, filename);
                }

                if (entry == null) {
                    throw new IOException("Location does not exist: " + locationInZip);
                }

                // The wrapper raises the open-stream count, so close leaves the archive open until
                // this stream is closed.
                return new InputStreamFilter(file.getInputStream(entry));
            }
        });
    }

    private static ZipArchiveEntry getEntryWithSeparatorPrefix(final ZipFile file, final String filename) {
        // Modify the filename, so it starts with separator and all separators are forward slashes
        final String filenameStartingWithSeparator = "/".concat(filename.replace(File.separator, "/"));

        return file.getEntry(filenameStartingWithSeparator);
    }

    @Override
    public boolean isLocked() {
        // Example: one stream is open and was opened by thread 7. A call from thread 9 returns
        // true, and a call from thread 7 returns false.
        return (fInputStreamCount > 0 && fLastInputStreamThreadId != null && Thread.currentThread().getId() != fLastInputStreamThreadId);
    }

    private static ZipFile createZipFileFrom(FileSystemEntry fileSystemEntry) throws IOException {
        File file = fileSystemEntry.getLocation().toFile();
        if (Files.isRegularFile(file.toPath())) {
            // Entry names are decoded as cp437.
            return new ZipFile(file, "cp437");
        }
        throw new IOException("Cannot create ZIP file from nonexistent file: " + file);
    }

    private <T> T withZipFile(ThrowableClosure<T,ZipFile,IOException> closure) throws IOException {
        // close is synchronized on the same instance, so the archive cannot be closed while a
        // closure is running. A returned stream is still read after the lock is released.
        synchronized (this) {
            if (fRealZipFile == null) {
                fRealZipFile = MLFileSystemUtils.getMatlabAccessibleEntry(fZipFile);
            }
            if (fCommonsCompressZipFile == null) {
                fCommonsCompressZipFile = createZipFileFrom(fRealZipFile);
            }
            return closure.run(fCommonsCompressZipFile);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (fCommonsCompressZipFile != null) {
            // Leave the zip file open while InputStreams from it are still outstanding
            if (fInputStreamCount <= 0) {
                // If streams are still open, the ZipFile stays open and stays referenced, and a
                // later withZipFile call reuses it.
                fCommonsCompressZipFile.close();
            }
        }
        if (fRealZipFile != null) {
            // Runs whether or not the archive itself was closed.
            MLFileSystemUtils.releaseMatlabAccessibleEntry(fRealZipFile);
        }
    }

    private static FileSystemEntry wrapEntry(final ZipFileSystem system,
                                      final ZipArchiveEntry entry) {
        // Location, size and time come from the entry, isDirectory is passed twice, and the
        // constants false and 0L are fixed for every entry.
        return FileSystemEntryFactory.createBasicFileSystemEntry(system,
                                                                 new FileLocation(entry.getName()),
                                                                 false,
                                                                 entry.isDirectory(),
                                                                 entry.getSize(),
                                                                 entry.getTime(),
                                                                 0L,
                                                                 entry.isDirectory());
    }

    /**
     * An inner class, so each instance updates the counters of the ZipInput that created it.
     */
    private class InputStreamFilter extends FilterInputStream {
        InputStreamFilter(InputStream inputStream) {
            super(inputStream);

            // Keep track of how many InputStreams were given out and from which thread.
            fInputStreamCount++;
            // Each new stream overwrites this value, so isLocked compares the current thread only
            // with the latest opener.
            fLastInputStreamThreadId = Thread.currentThread().getId();
        }

        @Override
        public void close() throws IOException {
            // Decrement InputStream count.
            fInputStreamCount--;

            super.close();
        }
    }
}
