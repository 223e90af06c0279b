package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRefresh;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;

//
//    MLXFinishableReport
//  =========================================================
//  Report GUI that allows for completion of a merge.
//  Extends the existing report customization with the ability
//  to quit from a merge, either by discarding the merges or
//  saving the merge result.
//
public class MLXFinishableReport extends MLXReportCustomizationDecorator {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison");
    private final LiveCodeMergeSaveHandler mergeSaveHandler;

    //  MLXFinishableReport
    //  --------------------------------------------------------
    //! Constructor.
    // params
    //  [XMLComparisonReportCustomization<XMLComparison> customisation]:
    //  ExecutorService es:
    //  MergeModeNotifier mergeModeNotifier:
    //  LiveCodeComparisonActionManager manager:
    //  ComparisonEventDispatcher eventDispatcher:
    //  MLXComparisonSource comparisonSource:
    //  LiveCodeMergeSaveHandler mergeSaveHandler:
    //
    public MLXFinishableReport(XMLComparisonReportCustomization<XMLComparison> customisation,
                               ExecutorService es,
                               MergeModeNotifier mergeModeNotifier,
                               LiveCodeComparisonActionManager manager,
                               ComparisonEventDispatcher eventDispatcher,
                               MLXComparisonSource comparisonSource,
                               LiveCodeMergeSaveHandler mergeSaveHandler) {
        // Unlike the export report, this one needs the executor and dispatcher, because
        // doCompleteMerge and fireEvent use them.
        super(customisation, manager, mergeModeNotifier, es, eventDispatcher, comparisonSource);

        this.mergeSaveHandler = mergeSaveHandler;
        addActions();
    }

    //  getToolstripConfiguration
    //  --------------------------------------------------------
    //!  Override to add the Finish tab (i.e. Save As / Close tab)
    //  to the toolstrip configuration.
    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration toolstripConfiguration) {
        ToolstripConfiguration config = super.getToolstripConfiguration(toolstripConfiguration);

        LiveCodeFinishConfigurationFactory factory = new LiveCodeFinishConfigurationFactory(toolstripConfiguration.getTabConfiguration("Main"),
                getMergeModeNotifier(), getActionManager());
        config.addTab(factory.createConfiguration());

        return config;
    }

    //  addActions
    //  --------------------------------------------------------
    //!  Add the save_as and close actions to the central
    //   action manager.
    //
    private void addActions() {
        // Add actions to the live code action manager
        getActionManager().registerActions("finish_save",
                "finish_save", createSaveAsAction());
        getActionManager().registerActions("finish_close",
                "finish_close", createCloseAction());
    }

    //  createSaveAsAction
    //  --------------------------------------------------------
    //  Call upon the merge save handler to do the actual SaveAs
    //  service, and then fire a refresh event for the manager to
    //  take care of screen transition.
    //
    private MJAbstractAction createSaveAsAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The merge is completed and the screen refreshed only when saveAs reports
                    // success. A cancelled Save As leaves the merge open.
                    if (Boolean.valueOf(mergeSaveHandler.saveAs(getCentralComponent()))) {
                        doCompleteMerge(/*Save*/ true);
                        // The refresh fires right after the merge is queued, not after it
                        // finishes, so the completion may still be running when the screen
                        // changes.
                        fireRefreshReportEvent();
                    }
                } catch (Exception ex) {
                    // Errors from saveAs are shown through the Swing handler instead of
                    // propagating out of the action.
                    SwingExceptionHandler.handleException(ex);
                }
            }
        };
    }

    //  createCloseAction
    //  --------------------------------------------------------
    //!  Prompt the user if the merges should be discarded, and
    //   if the answer is positive, complete the merge and then
    //   fire a refresh event for the manager to handle screen
    //   transition.
    //
    private MJAbstractAction createCloseAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(shouldDiscardMerges()) {
                    // Passing false completes the merge without using the merge result, which
                    // discards the user's merges.
                    doCompleteMerge(/*Don't Save*/ false);
                    fireRefreshReportEvent();
                }
            }
        };
    }


    //  shouldDiscardMerges
    //  --------------------------------------------------------
    //!  Launch a message dialog to inform the user that leaving
    //   the report will discard any merges they have made.
    // return
    //  true if the user chooses to discard the merges
    //
    private boolean shouldDiscardMerges() {
        // The message and the disclaimer are joined with no separator, so any spacing has to come
        // from the resource strings.
        String dialogMessage = BUNDLE.getString("ReturnToComparisonDialog.Message")
                + BUNDLE.getString("ReturnToComparisonDialog.Disclaimer");
        return DiscardLiveCodeMergesDialog.shouldDiscard(getCentralComponent(),
                dialogMessage, BUNDLE.getString("ReturnToComparisonDialog.Title"));
    }

    //  fireRefreshReportEvent
    //  --------------------------------------------------------
    //!  Fires a comparison event carrying refresh data, to
    //   trigger a screen transition.
    //
    private void fireRefreshReportEvent() {
        ComparisonEvent refreshEvent = new ComparisonEvent(this, CEventDataRefresh.getInstance());
        fireEvent(refreshEvent);
    }

    //  doCompleteMerge
    //  --------------------------------------------------------
    //!  Sets up the complete merge to take place on the standard
    //   executor.
    // params
    //  [boolean useMergeResult]: passed on to the merge mode
    //  notifier.
    //
    private void doCompleteMerge(final boolean useMergeResult) {
        // The notification runs off the calling thread on the shared executor. Its failures are
        // only printed, inside completeMerge.
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                completeMerge(useMergeResult);
            }
        });
    }
    //  completeMerge
    //  --------------------------------------------------------
    //!  Signal the merge mode notifier that the merge is complete.
    // params
    //  [boolean useMergeResult]: passed on to the merge mode
    //  notifier.
    //
    private void completeMerge(boolean useMergeResult) {
        try {
            getMergeModeNotifier().completeMerge(useMergeResult);
        } catch (ComparisonException e) {
            e.printStackTrace();
        }
    }
}
