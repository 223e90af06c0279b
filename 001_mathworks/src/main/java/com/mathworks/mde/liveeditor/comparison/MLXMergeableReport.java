/*
 * Adds merge support to a live code comparison report by wrapping another report customization.
 * The constructor registers one merge action under a fixed ID, and the toolstrip gains a merge tab
 * built from the default "Main" tab. When the action fires, it first hands its ID to the action
 * data service and then asks the merge mode notifier to start merging, on the executor service.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;

public class MLXMergeableReport extends MLXReportCustomizationDecorator {

    private static final String JS_MERGE_ACTION_ID = "live_code_merge";

    public MLXMergeableReport(XMLComparisonReportCustomization<XMLComparison> reportCustomization,
                              ExecutorService executorService,
                              MergeModeNotifier mergeModeNotifier,
                              LiveCodeComparisonActionManager actionManager) {
        super(reportCustomization, actionManager, mergeModeNotifier, executorService, null, null);
        // Registration happens once, during construction, so every instance has the merge action
        // from the start.
        addMergeAction();
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration defaultConfiguration) {
        ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(defaultConfiguration);
        // The merge tab is appended to the configuration the superclass returns, and the factory
        // takes the default "Main" tab's configuration as its input.
        toolstripConfiguration.addTab(new LiveCodeMergeConfigurationFactory(defaultConfiguration.getTabConfiguration("Main"),
                        getMergeModeNotifier(), getActionManager()).createConfiguration());
        return toolstripConfiguration;
    }

    // Action Registration -------------------------------------------------

    private void addMergeAction() {
        MJAbstractAction mergeAction = createMergeAction(JS_MERGE_ACTION_ID);
        getActionManager().registerActions(JS_MERGE_ACTION_ID, "merge_mode", mergeAction);
    }

    @SuppressWarnings("unchecked")
    private MJAbstractAction createMergeAction(final String actionID) {
        return new MJAbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // The action data service is told about the action, with null data, before the
                // merge is started.
                getActionManager().getActionDataService().executeAction(actionID, null);
                startMerge();
            }
        };
    }

    private void startMerge() {
        // The merge start runs as a task on the executor service, not on the thread that delivered
        // the action event.
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                getMergeModeNotifier().startMerge();
            }
        });
    }
}
