// Stand-in for the comparison framework's service set (com.mathworks.comparisons.main), written from its callers.
package com.mathworks.comparisons.main;

import java.io.File;

public class BasicComparisonServiceSet implements ComparisonServiceSet {
    private final File tempDir;

    public BasicComparisonServiceSet(File tempDir) {
        this.tempDir = tempDir;
    }

    @Override
    public File getTempDir() {
        return tempDir;
    }

    @Override
    public void dispose() { }
}
