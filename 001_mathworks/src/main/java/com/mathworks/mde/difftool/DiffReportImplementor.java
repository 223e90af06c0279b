/*
 * Contract through which DiffToolControl opens comparisons; ComparisonControl implements it here.
 */
package com.mathworks.mde.difftool;

import java.io.File;

public interface DiffReportImplementor {
    void showUnsavedChangesDiff(UnsavedChangesDiffToolInfo unsavedChangesDiffToolInfo);

    void showFileDiff(File leftFile, File rightFile);
}
