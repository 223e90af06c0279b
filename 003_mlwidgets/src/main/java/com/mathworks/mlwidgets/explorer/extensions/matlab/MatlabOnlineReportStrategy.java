/*
 * Renders a report as HTML on the MATLAB Online platform and pushes it to the UI through the
 * shared report message channel. It evaluates two MATLAB expressions in order, one for the HTML
 * and one for the localized title. Each result is awaited before the message is published.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmExecutionException;

import org.jetbrains.annotations.NotNull;

final class MatlabOnlineReportStrategy implements ReportStrategy {

    /**
     * Static, so each new instance reassigns it to the same shared communicator.
     */
    private static ReportsCommunicator reportsCommunicator;

    public MatlabOnlineReportStrategy() {
        reportsCommunicator = ReportsCommunicator.getInstance();
    }

    @Override
    public void openReportWindow(@NotNull String reportCommand, @NotNull String reportTitleId, @NotNull CompletionObserver completionObserver) {
        try {
            // For reportCommand "foo" this builds
            // "internal.matlab.reports.createReportHtmlString('foo');", which is then run through
            // eval.
            String commandString = "internal.matlab.reports.createReportHtmlString('" + reportCommand + "');";
            final MVM mvm = MvmContext.get();
            final FutureFevalResult<String> reportHtml = mvm.feval("eval", (new Object[]{"" + commandString + ""}));
            // get() blocks until MATLAB has finished evaluating, so the title lookup starts only
            // after the HTML exists.
            String reportHtmlString = reportHtml.get();

            FutureFevalResult<String> title = mvm.feval("eval", new Object[]{"getString(message('" + reportTitleId + "'));"});
            //Read the result of eval
            String myTitle = title.get();
            // Publishes a SHOW_REPORT message builder carrying the title and HTML; it throws
            // IllegalStateException if the message service is not yet set.
            reportsCommunicator.publish(new MessageToUpdateUI.Builder(MessageType.SHOW_REPORT)
                    .title(myTitle)
                    .htmlString(reportHtmlString));
        } catch (InterruptedException e) {
            // Failures are only printed, so the caller gets no report and no exception.
            System.out.println(e);
        } catch (MvmExecutionException e) {
            System.out.println(e);
        }

    }
}
