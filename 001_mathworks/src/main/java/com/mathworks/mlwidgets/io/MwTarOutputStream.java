package com.mathworks.mlwidgets.io;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class MwTarOutputStream extends TarArchiveOutputStream {
    
    public MwTarOutputStream(OutputStream out) {
        super(out);
        // Long names are written as PAX headers rather than rejected. Sizes and numbers too big
        // for the octal fields also get PAX headers, and non-ASCII names are stored in them as
        // UTF-8.
        this.setLongFileMode(LONGFILE_POSIX);
        this.setBigNumberMode(BIGNUMBER_POSIX);
        this.setAddPaxHeadersForNonAsciiNames(true);
    }

    /**
     * This is here as a tar stream implementation should have this. TarArchiveOutputStream doesn't provide
     * this method. The underlying putArchiveEntry() method is called.
     * @param entry
     * @throws IOException
     */
    public void putNextEntry(TarArchiveEntry entry) throws IOException {
        // Delegates to putArchiveEntry, which writes the entry header.
        putArchiveEntry(entry);
    }

    /**
     * This is here as a tar stream implementation should have this. TarArchiveOutputStream implements
     * closeArchiveEntry() but this method is added here for compatibility with other streams
     */
    public void closeEntry() throws IOException {
        closeArchiveEntry();
    }
}
