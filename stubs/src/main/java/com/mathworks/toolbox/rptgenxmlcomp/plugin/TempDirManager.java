// Stand-in for the XML comparison host's temporary folder (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

/** A comparison's own temporary folder (named by its id, in the parent folder the settings give or the system's). */
public class TempDirManager {
    private final UUID id;
    private final ComparisonParameterSet parameters;
    private File tempDir;

    public TempDirManager(UUID id, ComparisonParameterSet parameters) {
        this.id = id;
        this.parameters = parameters;
    }

    public synchronized File getTempDir() throws XMLComparisonException {
        if (tempDir == null) {
            File parent = parameters.hasParameter(ComparisonParameterParentTempDir.getInstance())
                    ? parameters.getValue(ComparisonParameterParentTempDir.getInstance()) : new File(System.getProperty("java.io.tmpdir"));
            File dir = new File(parent, "comparison-" + id);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new XMLComparisonException(new IOException("Cannot make the folder " + dir));
            }
            tempDir = dir;
        }
        return tempDir;
    }

    public synchronized void cleanUpTempDir() throws IOException {
        if (tempDir == null || !tempDir.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(tempDir.toPath())) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
        tempDir = null;
    }
}
