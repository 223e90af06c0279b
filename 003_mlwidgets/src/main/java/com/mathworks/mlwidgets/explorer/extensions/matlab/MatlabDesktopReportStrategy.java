/*
 * Opens a report by evaluating its command through the shared MATLAB instance, with the output
 * going to the console.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlwidgets.explorer.util.MatlabUtils;

import org.jetbrains.annotations.NotNull;

final class MatlabDesktopReportStrategy implements ReportStrategy {

    @Override
    public void openReportWindow(@NotNull String reportCommand, @NotNull String reportTitleId, @NotNull CompletionObserver completionObserver) {
        // The caller is notified through the observer handed to the evaluation, not when this
        // method returns.
        MatlabUtils.getMatlab().evalConsoleOutput(reportCommand, completionObserver);
    }
}
