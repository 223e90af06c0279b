/*
 * Adds an accept-undo step to a live code report. Construction registers a disabled action under
 * the accept_undo id with the action manager; running it asks the action data service to execute
 * that id with no argument. The toolstrip gains one extra tab, built from the Main tab, the
 * merge-mode notifier and the action manager.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;

public class MLXRevertableReport extends MLXReportCustomizationDecorator {

    private final String JS_ACCEPT_UNDO_ACTION = "accept_undo";

    public MLXRevertableReport(XMLComparisonReportCustomization<XMLComparison> mlxReportCustomization, MergeModeNotifier mergeModeNotifier, LiveCodeComparisonActionManager actionManager) {
        super(mlxReportCustomization, actionManager, mergeModeNotifier, null,  null, null);
        addActions();
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(
        ToolstripConfiguration configuration) {
        ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(configuration);

        // Main is looked up on the configuration passed in, which may differ from the object the
        // wrapped report returned.
        ToolstripTabConfiguration mainTab = configuration.getTabConfiguration("Main");

        toolstripConfiguration.addTab((new LiveCodeAcceptUndoConfigurationFactory(mainTab,
                getMergeModeNotifier(), getActionManager()).createConfiguration()));

        return toolstripConfiguration;
    }

    private void addActions() {
        MJAbstractAction acceptUndoAction = createAcceptUndoAction(JS_ACCEPT_UNDO_ACTION);

        // The same id is given for both registration arguments, and it matches the id the action
        // later executes.
        getActionManager().registerActions(JS_ACCEPT_UNDO_ACTION, JS_ACCEPT_UNDO_ACTION, acceptUndoAction);
    }

    private MJAbstractAction createAcceptUndoAction(final String jsActionID) {
        MJAbstractAction undoAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getActionManager().getActionDataService().executeAction(jsActionID, null);
            }
        };
        // Created disabled.
        undoAction.setEnabled(false);
        return undoAction;
    }
}
