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

/**
 * Implementation of {@link ZipInput} using <a href="https://commons.apache.org/proper/commons-compress/">Apache Commons Compress</a>.
 */
public final class CommonsCompressZipInput implements ZipInput {

    private final FileSystemEntry fZipFile;
    private FileSystemEntry fRealZipFile;
    private ZipFile fCommonsCompressZipFile;
    /**
     * Counts open streams; the shared zip file is only closed once this reaches zero.
     */
    private volatile int fInputStreamCount;
    /**
     * Thread that opened the most recent stream, used by isLocked to let that thread continue
     * reading.
     */
    private volatile Long fLastInputStreamThreadId;

    public CommonsCompressZipInput(final FileSystemEntry zipFile) {
        this.fZipFile = zipFile;
    }

    @Override
    public void getEntries(final ZipFileSystem system, final Predicate<FileSystemEntry> output) throws IOException {
        withZipFile(new ThrowableClosure<Void, ZipFile, IOException>() {
            @Override
            public Void run(ZipFile zipFile) throws IOException {
                final Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
                while (entries.hasMoreElements()) {
                    final ZipArchiveEntry entry = entries.nextElement();
                    // A false return from the predicate stops the listing early.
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
        return withZipFile(new ThrowableClosure<InputStream, ZipFile, IOException>() {
            @Override
            public InputStream run(ZipFile zipFile) throws IOException {
                // Lookups try several separator forms because entries may be stored with forward
                // slashes, backslashes or a leading slash.
                final String entryName = FilenameUtils.normalize(locationInZip.toString());
                ZipArchiveEntry entry = zipFile.getEntry(entryName);

                // if we couldn't find the entry, try a few different variations first
                if (entry == null) {
                    // first, force the entry name to use forward slashes
                    entry = zipFile.getEntry(entryName.replace(File.separatorChar, '/'));
                }
                if (entry == null) {
                    // next, force the entry name to use backslashes
                    entry = zipFile.getEntry(entryName.replace(File.separatorChar, '\\'));
                }
                if (entry == null && entryName.startsWith("/")) {
                    // now try trimming a leading slash, if present
                    entry = zipFile.getEntry(entryName.substring(1));
                }
                if (entry == null) {
                    // as a last ditch effort, try adding a leading neutral slash
                    entry = getEntryWithSeparatorPrefix(zipFile, entryName);
                }

                if (entry == null) {
                    throw new IOException("Location does not exist: " + locationInZip);
                }
                // The stream is wrapped so closing it updates the open count and can close the zip
                // file.
                return new InputStreamFilter(zipFile.getInputStream(entry));
            }
        });
    }

    /**
     * Given entry name, force it to forward slashes, add a leading forward slash, and
     * attempt to retrieve it from the zip file.
     *
     * @param zipFile ZIP file to use to try to resolve the entry
     * @param entryName entry name
     *
     * @return the ZipArchiveEntry with the specified name and a leading forward slash, or null if there is none
     */
    public static ZipArchiveEntry getEntryWithSeparatorPrefix(final ZipFile zipFile, final String entryName) {
        // normalize the platform separator to forward slashes and prepend a leading slash
        return zipFile.getEntry("/" + entryName.replace(File.separator, "/"));
    }

    @Override
    public boolean isLocked() {
        // Reports locked only to other threads while streams are open, so the reading thread is
        // not blocked by its own stream.
        return fInputStreamCount > 0
            && fLastInputStreamThreadId != null
            && Thread.currentThread().getId() != fLastInputStreamThreadId;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Filter that keeps the zip file open until all its input streams are closed.
     */
    private class InputStreamFilter extends FilterInputStream {

        InputStreamFilter(final InputStream in) {
            super(in);
            fInputStreamCount++;
            fLastInputStreamThreadId = Thread.currentThread().getId();
        }

        @Override
        public void close() throws IOException {
            fInputStreamCount--;
            super.close();
            // The last stream to close also closes the zip file left open by withZipFile.
            if (fCommonsCompressZipFile != null && fInputStreamCount <= 0) {
                fCommonsCompressZipFile.close();
            }
        }
    }

    /**
     * Opens the zip file, closing any previously opened one whose streams are all closed, and executes the specified code.
     * <p>
     * The zip file is not closed afterwards, but left open for further requests.
     */
    private synchronized <T> T withZipFile(final ThrowableClosure<T, ZipFile, IOException> closure) throws IOException {
        // The accessible copy is resolved once and reused for every later request.
        if (fRealZipFile == null) {
            fRealZipFile = MLFileSystemUtils.getMatlabAccessibleEntry(fZipFile);
        }
        // The zip file is reopened, closing the previous handle, only when no stream from it is
        // still open; otherwise the open handle is reused.
        if (fCommonsCompressZipFile == null || fInputStreamCount <= 0) {
            if (fCommonsCompressZipFile != null) {
                fCommonsCompressZipFile.close();
            }
            fCommonsCompressZipFile = createZipFileFrom(fRealZipFile);
        }
        return closure.run(fCommonsCompressZipFile);
    }

    private static ZipFile createZipFileFrom(final FileSystemEntry entry) throws IOException  {
        final File file = entry.getLocation().toFile();
        // Fails with IOException for missing files or folders rather than letting the zip library
        // fail later.
        if (Files.isRegularFile(file.toPath())) {
            return new ZipFile(file, null);
        } else {
            throw new IOException("Cannot create ZIP file from nonexistent file: " + file);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // With streams still open the zip file is left for the last stream's close to release.
        if (fCommonsCompressZipFile != null && fInputStreamCount <= 0) {
            fCommonsCompressZipFile.close();
        }
        if (fRealZipFile != null) {
            // The accessible entry is released even when the zip file stays open for outstanding
            // streams.
            MLFileSystemUtils.releaseMatlabAccessibleEntry(fRealZipFile);
        }
    }

    //----------------------------------------------------------------------------------------------

    private static FileSystemEntry wrapEntry(final ZipFileSystem system, final ZipArchiveEntry entry) {
        // Directory entries are flagged as folders; the size and time come directly from the
        // archive entry.
        return FileSystemEntryFactory.createBasicFileSystemEntry(system,
                                        new FileLocation(entry.getName()),
                                        false,
                                        entry.isDirectory(),
                                        entry.getSize(),
                                        entry.getTime(),
                                        0L,
                                        entry.isDirectory());
    }
}
