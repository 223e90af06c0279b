/*
 * Opens a report window from a report command and a message id for the title.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;

import org.jetbrains.annotations.NotNull;

public interface ReportStrategy {

    void openReportWindow(@NotNull String reportCommand, @NotNull String reportTitleId, @NotNull CompletionObserver completionObserver);

}
