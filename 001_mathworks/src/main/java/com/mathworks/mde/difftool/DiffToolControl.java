package com.mathworks.mde.difftool;

import java.io.File;

/**
 * Abstract diff tool control class
 */
public abstract class DiffToolControl {
    private DiffReportImplementor fDiffReportImplementor;

    /**
     * Every control always reports through ComparisonControl; no other implementor can be set.
     */
    protected DiffToolControl() {
        setDiffReportImplementor(new ComparisonControl());
    }

    private void setDiffReportImplementor(DiffReportImplementor diffReportImplementor) {
        fDiffReportImplementor = diffReportImplementor;
    }

    // Update Action state for opening Diff tool or diff utility
    public abstract void updateActionStatus();

    // Show Diff in Diff Tool
    protected void showFileDiff(File leftFile, File rightFile) {
        fDiffReportImplementor.showFileDiff(leftFile, rightFile);
    }

    protected void showUnsavedChangesDiff(UnsavedChangesDiffToolInfo info) {
        fDiffReportImplementor.showUnsavedChangesDiff(info);
    }
}
