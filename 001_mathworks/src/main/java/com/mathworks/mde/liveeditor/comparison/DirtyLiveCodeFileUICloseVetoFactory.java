/*
 * Builds close vetoes for the comparison report. Outside merge mode the window closes freely; in
 * merge mode DiscardLiveCodeMergesDialog asks the user whether to discard the merge. The dialog
 * message joins two bundle strings, and the dialog is parented on the component fetched when
 * canClose runs.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.report.UICloseVeto;
import com.mathworks.comparisons.gui.report.UICloseVetoFactory;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.ResourceBundle;

import javax.swing.JComponent;

public class DirtyLiveCodeFileUICloseVetoFactory implements UICloseVetoFactory {

    private final MergeModeNotifier localMergeModeNotifier;

    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison");

    public DirtyLiveCodeFileUICloseVetoFactory(
            final Retriever<MLXComparisonSource> dataRetriever,
            final MergeModeNotifier mergeModeNotifier) {
        localMergeModeNotifier = mergeModeNotifier;
    }

    @Override
    public UICloseVeto create(final UIServiceSet uiServiceSet, final Retriever<JComponent> componentRetriever) {
        return new UICloseVeto() {
            @Override
            public boolean canClose() {
                // Merge mode is read at close time, so a mode change after create still takes
                // effect.
                if (!localMergeModeNotifier.isMergeMode()) {
                    return true;
                }
                return DiscardLiveCodeMergesDialog
                .shouldDiscard(componentRetriever.get(),
                        BUNDLE.getString("ExitMergeDialog.Message") + BUNDLE.getString("ExitMergeDialog.Disclaimer"),
                        BUNDLE.getString("ExitMergeDialog.Title"));
            }
        };
    }
}
