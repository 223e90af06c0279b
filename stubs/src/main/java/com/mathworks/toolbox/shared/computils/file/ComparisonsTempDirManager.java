// Stand-in for the comparison framework's temporary folders (com.mathworks.toolbox.shared.computils.file), written from its callers.
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class ComparisonsTempDirManager {
    private ComparisonsTempDirManager() { }

    /** A new folder in the system's temporary folder. */
    public static File createTempDir() {
        try {
            return Files.createTempDirectory("comparison").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
