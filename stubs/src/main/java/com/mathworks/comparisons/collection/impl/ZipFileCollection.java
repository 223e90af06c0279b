// Stand-in for the comparison framework's zip collection (com.mathworks.comparisons.collection.impl), written from its callers.
package com.mathworks.comparisons.collection.impl;

import com.mathworks.comparisons.collection.ComparisonCollection;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** The entries of a zip file, read with the JDK's zip classes. */
public class ZipFileCollection implements ComparisonCollection {
    private final File file;

    public ZipFileCollection(File file) {
        this.file = file;
    }

    @Override
    public List<String> getEntryNames() {
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(file)) {
            for (java.util.zip.ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
