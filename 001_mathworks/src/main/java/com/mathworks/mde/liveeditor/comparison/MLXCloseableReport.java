/*
 * Decorates a live code comparison report so a merge session can be ended with accept-and-close or
 * save-and-close. The constructor builds one AcceptActions object from a save callback, a close
 * callback, a compound finish listener over the parameters, and the merge target file taken from
 * the source-control merge data. It then registers the accept and save actions under
 * "accept_close" and "save_close". The toolstrip gains an extra tab derived from the input's
 * "Main" tab. Saving writes the central component through the merge save handler and returns the
 * local source's readable location, and closing is posted to the event dispatch thread.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.actions.AcceptActions;
import com.mathworks.comparisons.gui.actions.AcceptActionsFactory;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.merge.CompoundMergeSessionFinishListener;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.io.File;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Custom contribution to handle accept-close and save-close modes.
 */
public class MLXCloseableReport extends MLXReportCustomizationDecorator {
    private final ComparisonParameterSet localParameters;
    private final UIServiceSet localServiceSet;
    /**
     * Also handed to the superclass; read after a save to report which file was written.
     */
    private final MLXComparisonSource localSource;
    /**
     * Writes the merged central component to disk when the save action runs.
     */
    private final LiveCodeMergeSaveHandler mergeSaveHandler;

    private final AcceptActions acceptActions;

    public MLXCloseableReport(final XMLComparisonReportCustomization<XMLComparison> contribution,
        final MergeModeNotifier mergeModeNotifier,
        final LiveCodeComparisonActionManager actionManager,
        final ComparisonParameterSet localParameters, UIServiceSet localServiceSet,
        MLXComparisonSource localSource, LiveCodeMergeSaveHandler mergeSaveHandler) {
        super(contribution, actionManager, mergeModeNotifier, null, null, localSource);
        this.localParameters = localParameters;
        this.localServiceSet = localServiceSet;
        this.localSource = localSource;
        this.mergeSaveHandler = mergeSaveHandler;

        // The target file is the file the merge resolves into, read from the source-control merge
        // data held in the parameters.
        acceptActions = AcceptActionsFactory.createAcceptActions(
            this.localServiceSet,
            getSaveFile(),
            getCloseReport(),
            new CompoundMergeSessionFinishListener(this.localParameters),
            SourceControlMergeDataUtils.getMergeData(this.localParameters)
                .getTargetFileInformation().getFile());

        // Must run after acceptActions is assigned, because registering reads both actions from
        // that field.
        addActions();
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(
        final ToolstripConfiguration inputConfiguration) {

        // Starts from the superclass configuration so its tabs are kept, then appends one more.
        final ToolstripConfiguration outputConfiguration = super
            .getToolstripConfiguration(inputConfiguration);
        // The new tab is built from the input configuration's "Main" tab, not from the superclass
        // output.
        outputConfiguration.addTab(new LiveCodeAcceptCloseConfigurationFactory(inputConfiguration
            .getTabConfiguration("Main"), getMergeModeNotifier(),
            getActionManager()).createConfiguration());

        return outputConfiguration;
    }

    private void addActions() {
        // Each action is registered with the same string for both of its first two arguments.
        getActionManager().registerActions(
            "accept_close",
            "accept_close",
            getAcceptAction());
        getActionManager().registerActions("save_close",
            "save_close",
            getSaveAction());
    }

    private Action getAcceptAction() {
        return acceptActions.getAcceptAction();
    }

    private Action getSaveAction() {
        return acceptActions.getSaveAction();
    }

    private AcceptActionsFactory.SaveFile getSaveFile() {
        // The callback captures this report and reads its central component only when save is
        // called, not when it is created.
        return new AcceptActionsFactory.SaveFile() {
            @Override
            public File save() throws ComparisonException {
                try {
                    mergeSaveHandler.save(getCentralComponent());
                    return (File) localSource
                        .getPropertyValue(CSPropertyReadableLocation.getInstance());
                } catch (Exception e) {
                    // Any failure while saving or reading the location is wrapped, since
                    // ComparisonException is the only checked type save declares.
                    throw new ComparisonException(e);
                }
            }
        };
    }

    private AcceptActionsFactory.CloseReport getCloseReport() {
        return new AcceptActionsFactory.CloseReport() {
            @Override
            public void closeReport() {
                // Close the report on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The owning report is found from the central component when the runnable
                        // executes, so it is resolved at close time.
                        GUIUtil
                            .getOwningComparisonReport(getCentralComponent())
                            .close();
                    }
                });
            }
        };
    }
}
