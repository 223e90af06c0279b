/*
 * Reads a zip archive through the Apache zip library, opening it on first use and keeping it open
 * until close. getEntries and getInputStream both go through withZipFile, which resolves an
 * accessible entry for the archive, opens a ZipFile on it and caches both. Each returned stream is
 * wrapped so the count of open streams and the thread that opened the latest one are recorded.
 * isLocked uses that record, and close releases the cached zip file and resolved entry.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.util.Predicate;
import com.mathworks.util.ThrowableClosure;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * A {@link ZipInput} implementation using the Apache Zip library.
 */
public final class ApacheZipInput implements ZipInput {

    private final FileSystemEntry fZipFile;

    /**
     * Resolved from fZipFile on the first withZipFile call and released in close.
     */
    private FileSystemEntry fRealZipFile;
    /**
     * Stays null until the first getEntries or getInputStream call opens it.
     */
    private ZipFile fApacheZipFile;

    /**
     * Number of InputStreamFilter instances not yet closed. It is volatile so that isLocked, when
     * called on another thread, reads the latest value.
     */
    private volatile int fInputStreamCount;
    /**
     * Id of the thread that most recently opened a stream. It is null until the first stream is
     * opened and is not cleared when streams close.
     */
    private volatile Long fLastInputStreamThreadId;

    /**
     * Creates a new reader for a zip file.
     *
     * @param zipFile The zip file entry.
     */
    public ApacheZipInput(FileSystemEntry zipFile) {
        fZipFile = zipFile;
    }

    @Override
    public void getEntries(final ZipFileSystem system, final Predicate<FileSystemEntry> output) throws IOException {
        withZipFile(new ThrowableClosure<Void, ZipFile, IOException>() {
            @Override
            public Void run(ZipFile zipFile) throws IOException {
                Enumeration<ZipEntry> zipFileEntries = zipFile.getEntries();
                while (zipFileEntries.hasMoreElements()) {
                    // Entries are wrapped one by one, and enumeration stops as soon as the
                    // predicate returns false.
                    if (!output.accept(wrapEntry(system, zipFileEntries.nextElement()))) {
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
                // Entries can have different separators, so try them all
                ZipEntry zipFileEntry = zipFile.getEntry(locationInZip.toString());
                // Lookups run in a fixed order: the exact string, then with the platform separator
                // replaced by '/', then by '\\', then with a leading '/' removed. For example, on
                // Windows "dir\a.m" misses and then matches as "dir/a.m".
                if (zipFileEntry == null) {
                    zipFileEntry = zipFile.getEntry(locationInZip.toString().replace(File.separatorChar, '/'));
                }
                if (zipFileEntry == null) {
                    zipFileEntry = zipFile.getEntry(locationInZip.toString().replace(File.separatorChar, '\\'));
                }
                // The leading-slash test uses the unconverted string, so "/dir/a.m" is retried as
                // "dir/a.m".
                if (zipFileEntry == null && locationInZip.toString().startsWith("/")) {
                    zipFileEntry = zipFile.getEntry(locationInZip.toString().substring(1));
                }
                if (zipFileEntry == null) {
                    throw new IOException("Location does not exist: " + locationInZip);
                }
                // Wrapping raises fInputStreamCount until the caller closes the stream.
                return new InputStreamFilter(zipFile.getInputStream(zipFileEntry));
            }
        });
    }

    @Override
    public boolean isLocked() {
        // For example, if thread A opens a stream (count 1), a call from thread B returns true and
        // a call from thread A returns false. Once the count is back to 0, every thread gets
        // false.
        return fInputStreamCount > 0 && fLastInputStreamThreadId != null &&
            Thread.currentThread().getId() != fLastInputStreamThreadId;
    }

    private class InputStreamFilter extends FilterInputStream {
        InputStreamFilter(InputStream input) {
            super(input);
            ++fInputStreamCount;
            fLastInputStreamThreadId = Thread.currentThread().getId();
        }

        @Override
        public void close() throws IOException {
            super.close();
            --fInputStreamCount;
        }
    }

    /**
     * Resolves the entry first because the ZipFile is opened on that entry's file. Later calls
     * reuse both cached objects.
     */
    private <T> T withZipFile(ThrowableClosure<T, ZipFile, IOException> closure) throws IOException {
        if (fRealZipFile == null) {
            fRealZipFile = MLFileSystemUtils.getMatlabAccessibleEntry(fZipFile);
        }
        if (fApacheZipFile == null) {
            fApacheZipFile = new ZipFile(fRealZipFile.getLocation().toFile());
        }
        return closure.run(fApacheZipFile);
    }

    @Override
    public void close() throws IOException {
        // Each field is checked because neither is set until withZipFile has run.
        if (fApacheZipFile != null) {
            fApacheZipFile.close();
        }
        if (fRealZipFile != null) {
            MLFileSystemUtils.releaseMatlabAccessibleEntry(fRealZipFile);
        }
    }

    /**
     * The entry's name becomes its location, and size and time come from the zip entry. The third
     * and last arguments are always false and 0.
     */
    private static FileSystemEntry wrapEntry(ZipFileSystem system, ZipEntry zipEntry) {
        return new FileSystemEntry(
            system,
            new FileLocation(zipEntry.getName()),
            false,
            zipEntry.isDirectory(),
            zipEntry.getSize(),
            zipEntry.getTime(),
            0);
    }
}
