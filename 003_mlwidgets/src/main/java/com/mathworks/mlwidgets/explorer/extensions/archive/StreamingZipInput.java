/*
 * Reads an archive sequentially with ZipInputStream, opening a fresh stream from the entry's own
 * file system for every request instead of holding a handle. getEntries walks all entry headers
 * once and stops early when the predicate returns false. getInputStream scans a new stream forward
 * to the wanted entry and returns that stream positioned on its data. Because nothing stays open
 * between calls, isLocked reports false and close has nothing to release.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.util.Predicate;
import com.mathworks.util.ThrowableClosure;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implementation of {@link ZipInput} using {@link ZipInputStream}.
 */
public final class StreamingZipInput implements ZipInput {

    private final FileSystemEntry fZipFile;

    public StreamingZipInput(final FileSystemEntry zipFile) {
        this.fZipFile = zipFile;
    }

    /**
     * A linear scan from the start of the stream, comparing through FileLocation so both sides get
     * the same path handling. When it returns, the stream's next reads deliver the matched entry's
     * bytes.
     */
    private static ZipEntry find(final ZipInputStream stream, final FileLocation location) throws IOException {
        ZipEntry entry = stream.getNextEntry();
        while (entry != null) {
            if (new FileLocation(entry.getName()).equals(location)) {
                return entry;
            }
            entry = stream.getNextEntry();
        }
        throw new IOException("File does not exist: " + location);
    }

    /**
     * In streaming mode the size comes from the local header, so ZipEntry.getSize may return -1
     * when the archive records the size only after the data.
     */
    private static FileSystemEntry wrapEntry(final ZipFileSystem system, final ZipEntry entry) {
        return FileSystemEntryFactory.createBasicFileSystemEntry(system,
                            new FileLocation(entry.getName()),
                            false,
                            entry.isDirectory(),
                            entry.getSize(),
                            entry.getTime(),
                            0L,
                            entry.isDirectory());
    }

    @Override
    public void getEntries(final ZipFileSystem system, final Predicate<FileSystemEntry> output) throws IOException {
        withZipFile(new ThrowableClosure<Void, ZipInputStream, IOException>() {
            @Override
            public Void run(ZipInputStream stream) throws IOException {
                try {
                    ZipEntry entry = stream.getNextEntry();
                    while (entry != null) {
                        if (!output.accept(wrapEntry(system, entry))) {
                            break;
                        }
                        entry = stream.getNextEntry();
                    }
                } catch (IllegalArgumentException e) {
                    // report malformed ZIP entry data as an I/O failure
                    throw new IOException(e);
                }
                return null;
            }
        });
    }

    @Override
    public InputStream getInputStream(final FileLocation locationInZip) throws IOException {
        try {
            final InputStream in = fZipFile.getSystem().getInputStream(fZipFile.getLocation());
            final ZipInputStream stream = new ZipInputStream(in);
            find(stream, locationInZip);
            // The caller owns the returned stream and must close it, which also closes the
            // underlying input.
            return stream;
        } catch (IllegalArgumentException e) {
            // report malformed ZIP entry data as an I/O failure
            throw new IOException(e);
        }
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void close() {
    }

    private <T> T withZipFile(final ThrowableClosure<T, ZipInputStream, IOException> closure) throws IOException {
        // Try-with-resources closes both streams even when the closure throws, so nothing read
        // here can be used after run returns.
        try (final InputStream is = fZipFile.getSystem().getInputStream(fZipFile.getLocation());
             final ZipInputStream stream = new ZipInputStream(is)) {
            return closure.run(stream);
        }
    }
}
