/*
 * Opens comparisons for the diff controls: either a saved file against an editor's unsaved text,
 * or two files. The unsaved-changes path builds both sources and starts the comparison on its own
 * thread. The file path runs on whatever thread calls it, which for the actions here is the thread
 * started by executeDiffRunnable. A missing file is reported in an error dialog with no parent
 * component.
 */
package com.mathworks.mde.difftool;

import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.main.NoSuitableComparisonTypeException;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.impl.StringSource;

import java.io.File;
import java.io.FileNotFoundException;

class ComparisonControl implements DiffReportImplementor {

    @Override
    public void showUnsavedChangesDiff(final UnsavedChangesDiffToolInfo info) {
        // Resolved on the calling thread before the worker starts; it labels the in-memory side of
        // the comparison.
        final String bufferName = DiffToolUtils.intlString("container.bufferName");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Create source for UnsavedChange
                    final StringSource unsavedSource = new StringSource(bufferName, info.getText(), null);
                    // Create a source for saved file
                    File file = info.getFile();
                    LocalFileSource source = new LocalFileSource(file, file.getAbsolutePath());
                    // Create ComparisonParameter
                    ComparisonSelection comparisonSelection = new ComparisonSelection(source, unsavedSource);
                    // Merging is switched off for this pair, with the saved file on the left and
                    // the editor text on the right.
                    comparisonSelection.setValue(ComparisonParameterAllowMerging.getInstance(), false);
                    // Start Comparison
                    ComparisonUtilities.startComparison(comparisonSelection);
                } catch (FileNotFoundException fnfe) {
                    DiffToolUtils.showErrorMessage(fnfe.getMessage(), null);
                }

            }
        };
        new Thread(runnable, "showUnsavedChangesDiff").start();


    }

    @Override
    public void showFileDiff(File leftFile, File rightFile) {
        try {
            ComparisonUtilities.startComparison(leftFile, rightFile);
        } catch (FileNotFoundException | NoSuitableComparisonTypeException e) {
            DiffToolUtils.showErrorMessage(e.getMessage(), null);
        }

    }

}
