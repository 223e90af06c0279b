/*
 * Defines six Reports submenu actions for desktop MATLAB. Each action evaluates a report command
 * in the MATLAB console and returns a Status that completes when the evaluation finishes. The code
 * analyzer report calls mlintrpt directly on the current folder with the active configuration
 * file. The other five call runreport with a fixed report name.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.common.icons.ReportIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.MatlabUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

public final class ReportActionProvider implements ActionProvider {

    private static ActionDefinition create(String item, ReportIcon icon) {
        return new ActionDefinition(item,
                CoreMenuSection.REPORTS.getSection(),
                ExplorerResources.getString("context.submenu." + item),
                icon.getIcon());
    }

    private static final ActionDefinition MLINT_REPORT = create("reports.mlint", ReportIcon.MLINT);
    private static final ActionDefinition TODO_REPORT = create("reports.todo", ReportIcon.TODO);
    private static final ActionDefinition HELP_REPORT = create("reports.help", ReportIcon.HELP);
    private static final ActionDefinition CONTENTS_REPORT = create("reports.contents", ReportIcon.CONTENTS);
    private static final ActionDefinition DEPENDENCY_REPORT = create("reports.depen", ReportIcon.DEPENDENCY);
    private static final ActionDefinition COVERAGE_REPORT = create("reports.cov", ReportIcon.PROFILER);

    public boolean isApplicable(final FileSystemEntry entry) {
        if(MatlabPlatformUtil.isMatlabOnline()){
            return false;
        } else {
            return true;
        }
    }

    public void configureActions(final ActionRegistry registry) {
        // Not being selection sensitive, the report ignores the selection and runs on MATLAB's
        // current folder, cd.
        registry.defineAction(MLINT_REPORT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput actionInput) {
                Status status = new Status();
                String preference = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
                // The configuration path is passed through StringUtils.quoteSingleQuotes before it
                // goes inside a single-quoted MATLAB literal, so that a quote in the path does not
                // end the string.
                MatlabUtils.getMatlab().evalConsoleOutput("mlintrpt(cd, 'dir', '" + StringUtils.quoteSingleQuotes(preference) + "')", new CompletionNotifier(status));
                return status;
            }
        });
        registry.defineAction(TODO_REPORT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new ReportRunner("dofixrpt"));
        registry.defineAction(HELP_REPORT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new ReportRunner("helprpt"));
        registry.defineAction(CONTENTS_REPORT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new ReportRunner("contentsrpt"));
        registry.defineAction(DEPENDENCY_REPORT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new ReportRunner("deprpt"));
        registry.defineAction(COVERAGE_REPORT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new ReportRunner("coveragerpt"));
    }

    /**
     * Runs runreport with a fixed report name. The name is inserted as it stands, which works for
     * the plain names passed in configureActions.
     */
    private static final class ReportRunner implements StatusRunnable<ActionInput> {
        private final String iReportCommand;

        ReportRunner(final String reportCommand) {
            iReportCommand = reportCommand;
        }

        public Status run(final ActionInput input) {
            final Status status = new Status();
            MatlabUtils.getMatlab().evalConsoleOutput("runreport('" + iReportCommand + "')", new CompletionNotifier(status));
            return status;
        }
    }

    private static final class CompletionNotifier implements CompletionObserver {
        private final Status iStatus;

        CompletionNotifier(final Status status) {
            iStatus = status;
        }

        /**
         * The status is marked completed whatever result code or value comes back, so a failed
         * report still completes its action.
         */
        public void completed(final int i, final Object o) {
            iStatus.markCompleted();
        }
    }
}
