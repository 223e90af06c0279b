// Stand-in for the comparison framework's zip entry source (com.mathworks.comparisons.source.impl), written from its callers.
package com.mathworks.comparisons.source.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** One entry of a zip file as a source. */
public class ZipEntrySource {
    private final File file;
    private final String name;
    private final ZipEntry entry;

    public ZipEntrySource(File file, String name, ZipEntry entry) {
        this.file = file;
        this.name = name;
        this.entry = entry;
    }

    public String getName() { return name; }

    /** The bytes of the entry. */
    public byte[] readBytes() throws IOException {
        try (ZipFile zip = new ZipFile(file); InputStream in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }
}
