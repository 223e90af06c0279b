// Stand-in for the comparison framework's source-control merge data (com.mathworks.comparisons.scm), written from its callers.
package com.mathworks.comparisons.scm;

import java.io.File;

/** The files of a merge that source control asked for: the target file gets the result. */
public class SourceControlMergeData {
    public static class FileInformation {
        private final File file;

        public FileInformation(File file) { this.file = file; }

        public File getFile() { return file; }
    }

    private final FileInformation target;

    public SourceControlMergeData(File targetFile) {
        this.target = new FileInformation(targetFile);
    }

    public FileInformation getTargetFileInformation() { return target; }
}
