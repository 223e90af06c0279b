/*
 * Adds refresh and swap-sides actions and a navigation toolstrip tab to a live code comparison
 * report. The constructor registers both actions with the action manager. Swap sides becomes a
 * DisabledAction when the view parameters carry source control comparison data or merge data. In
 * merge mode, either action first shows a dialog asking whether to discard merges and fires its
 * comparison event only when shouldDiscard returns true. Outside merge mode, the event fires at
 * once. The dialog texts come from a resource bundle, keyed per action.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.decorator.actionid.ActionIDRefresh;
import com.mathworks.comparisons.decorator.actionid.ActionIDSwapSides;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRefresh;
import com.mathworks.comparisons.event.data.CEventDataSwapSides;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.report.DisabledAction;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.scm.CParameterSourceControlComparisonData;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;

public class MLXNavigableReport extends MLXReportCustomizationDecorator {

    /**
     * The bundle is loaded once, when the class initializes. If it cannot be found, getBundle
     * throws MissingResourceException and the class fails to load.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison");

    public MLXNavigableReport(XMLComparisonReportCustomization<XMLComparison> reportCustomization,
                              ExecutorService executorService,
                              MergeModeNotifier mergeModeNotifier,
                              LiveCodeComparisonActionManager actionManager,
                              ComparisonEventDispatcher eventDispatcher,
                              ComparisonParameterSet viewParameters) {
        super(reportCustomization, actionManager, mergeModeNotifier, executorService, eventDispatcher, null);
        // The version control check runs only once, here, so whether swap sides is enabled stays
        // fixed for the life of this report.
        addActions(isVersionControl(viewParameters));
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration defaultConfiguration) {
        ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(defaultConfiguration);
        toolstripConfiguration.addTab(new LiveCodeNavigateConfigurationFactory(defaultConfiguration.getTabConfiguration("Main"),
                        getMergeModeNotifier(), getActionManager()).createConfiguration());
        return toolstripConfiguration;
    }

    // Action Registration -------------------------------------------------

    private void addActions(boolean disableSwapSides) {
        // Each action is registered under a short key together with the name of its shared action
        // ID instance.
        getActionManager().registerActions("refresh",
                ActionIDRefresh.getInstance().getName(), createRefreshAction());
        getActionManager().registerActions("swap_sides",
                ActionIDSwapSides.getInstance().getName(), getSwapSidesAction(disableSwapSides));
    }

    private boolean isVersionControl(ComparisonParameterSet viewParameters) {
        // Either condition is enough. For example, a view with merge data but no source control
        // parameter still disables swap sides.
        return viewParameters.hasParameter(CParameterSourceControlComparisonData.getInstance()) ||
                SourceControlMergeDataUtils.hasMergeData(viewParameters);
    }

    private MJAbstractAction getSwapSidesAction(Boolean disableSwapSides) {
        // disableSwapSides always comes from the primitive result of isVersionControl, so unboxing
        // it here cannot meet a null.
        return disableSwapSides ? new DisabledAction() : createSwapSidesAction();
    }

    @SuppressWarnings("unchecked")
    private MJAbstractAction createRefreshAction() {
        return new MJAbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // In merge mode, a refresh only goes ahead after the user agrees to discard
                // merges. If shouldDiscard returns false, nothing happens.
                if (isMergeMode()) {
                    // The dialog message is the "Message" string followed directly by the
                    // "Disclaimer" string, with no separator added between them.
                    if (shouldDiscardMerges(BUNDLE.getString("RefreshDialog.Message") + BUNDLE.getString("RefreshDialog.Disclaimer"), BUNDLE.getString("RefreshDialog.Title"))) {
                        fireRefreshReportEvent();
                    }
                } else {
                    fireRefreshReportEvent();
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private MJAbstractAction createSwapSidesAction() {
        return new MJAbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                if (isMergeMode()) {
                    // Swap sides follows the same confirm-then-fire rule as refresh, using its own
                    // SwapSidesDialog texts.
                    if (shouldDiscardMerges(BUNDLE.getString("SwapSidesDialog.Message") + BUNDLE.getString("SwapSidesDialog.Disclaimer"), BUNDLE.getString("SwapSidesDialog.Title"))) {
                        fireSwapSidesEvent();
                    }
                } else {
                    fireSwapSidesEvent();
                }
            }
        };
    }

    private boolean shouldDiscardMerges(final String message, final String title) {
        // The superclass's central component is passed to the dialog along with the message and
        // title. The call result decides whether the calling action fires its event.
        return DiscardLiveCodeMergesDialog.shouldDiscard(MLXNavigableReport.super.getCentralComponent(), message, title);
    }

    // Event Firing --------------------------------------------------------

    private void fireRefreshReportEvent() {
        // This report is the event source, and the shared CEventDataRefresh instance is the event
        // data. Listeners act on it through the decorator's fireEvent.
        fireEvent(new ComparisonEvent(this, CEventDataRefresh.getInstance()));
    }

    private void fireSwapSidesEvent() {
        // This works like the refresh event but carries the shared CEventDataSwapSides instance.
        fireEvent(new ComparisonEvent(this, CEventDataSwapSides.getInstance()));
    }
}
