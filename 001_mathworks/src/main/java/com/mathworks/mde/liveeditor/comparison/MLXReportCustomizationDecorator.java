/*
 * Wraps another live code report customization and forwards every report interface call to it
 * unchanged. It gives subclasses shared services: protected getters for the action manager,
 * merge-mode notifier and executor, and fireEvent to dispatch comparison events. The constructor
 * also builds a close veto of its own, tied to the given source and to the wrapped component, and
 * exposes it through getUICloseVeto.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.gui.report.LegendType;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.gui.report.UICloseVeto;
import com.mathworks.comparisons.gui.report.UICloseVetoFactory;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportListener;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.awt.Component;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;

public class MLXReportCustomizationDecorator implements
    XMLComparisonReportCustomization<XMLComparison> {

    /**
     * The wrapped customization; each overridden interface method calls straight through to it, so
     * subclasses change behaviour only by overriding.
     */
    private final XMLComparisonReportCustomization<XMLComparison> localMlxReportCustomization;
    private final LiveCodeComparisonActionManager localComparisonActionManager;
    private final MergeModeNotifier localMergeModeNotifier;
    private final ExecutorService localExecutorService;
    private final ComparisonEventDispatcher localEventDispatcher;
    /**
     * Read only in the constructor. While it holds no factory, the dirty live code file factory is
     * used, with no check for source control merge data.
     */
    private static final AtomicReference<UICloseVetoFactory> UI_CLOSE_VETO_FACTORY =
        new AtomicReference<>();
    /**
     * Per instance, so each decorator keeps the close veto for its own source and panel,
     * returned through getUICloseVeto.
     */
    private final AtomicReference<UICloseVeto> localUICloseVeto =
        new AtomicReference<>(null);

    public MLXReportCustomizationDecorator(
        XMLComparisonReportCustomization mlxReportCustomization, LiveCodeComparisonActionManager comparisonActionManager,
        MergeModeNotifier mergeModeNotifier, ExecutorService executorService,
        ComparisonEventDispatcher eventDispatcher, final MLXComparisonSource comparisonSource) {
        localMlxReportCustomization = mlxReportCustomization;
        localComparisonActionManager = comparisonActionManager;
        localMergeModeNotifier = mergeModeNotifier;
        localExecutorService = executorService;
        localEventDispatcher = eventDispatcher;
        UICloseVetoFactory uiCloseVetoFactory = UI_CLOSE_VETO_FACTORY.get();
        if (uiCloseVetoFactory == null) {
            // The retriever hands back the constructor's source whenever the veto asks;
            // MLXRevertableReport passes null for it.
            uiCloseVetoFactory = new DirtyLiveCodeFileUICloseVetoFactory(
                new Retriever<MLXComparisonSource>() {
                    @Override
                    public MLXComparisonSource get() {
                        return comparisonSource;
                    }
                }, localMergeModeNotifier);
        }
        // getCentralComponent goes to the wrapped customization, so the veto sees the panel only
        // once that customization has built it.
        localUICloseVeto.set(uiCloseVetoFactory.create(null, new Retriever<JComponent>() {
            @Override
            public JComponent get() {
                return getCentralComponent();
            }
        }));
    }

    @Override
    public JComponent getCentralComponent() {
        return localMlxReportCustomization.getCentralComponent();
    }

    @Override
    public void setXMLComparison(XMLComparison xmlComparison) {
        localMlxReportCustomization.setXMLComparison(xmlComparison);
    }

    @Override
    public Component createCentralComponent() {
        return localMlxReportCustomization.createCentralComponent();
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(
        ToolstripConfiguration configuration) {
        return localMlxReportCustomization.getToolstripConfiguration(configuration);
    }

    @Override
    public void dispose() {
        localMlxReportCustomization.dispose();
    }

    @Override
    public ReportListener getReportListener() {
        return localMlxReportCustomization.getReportListener();
    }

    @Override
    public void addListener(ComparisonReportListener crl) {
        localMlxReportCustomization.addListener(crl);
    }

    @Override
    public ChangeNotifier<LegendType> getLegendType() {
        return localMlxReportCustomization.getLegendType();
    }

    @Override
    public void reportClosing() {
        localMlxReportCustomization.reportClosing();
    }

    @Override
    public void enableControls() {
        localMlxReportCustomization.enableControls();
    }

    @Override
    public void disableControls() {
        localMlxReportCustomization.disableControls();
    }

    protected LiveCodeComparisonActionManager getActionManager() {
        return localComparisonActionManager;
    }

    protected MergeModeNotifier getMergeModeNotifier() {
        return localMergeModeNotifier;
    }

    protected ExecutorService getExecutorService() {
        return localExecutorService;
    }

    /**
     * Asks the notifier on every call, so the answer follows the current mode.
     */
    protected boolean isMergeMode() {
        return getMergeModeNotifier().isMergeMode();
    }

    /**
     * Needs a non-null executor and dispatcher. The event is submitted and dispatched on an
     * executor thread, and the caller returns without waiting for listeners.
     */
    protected void fireEvent(final ComparisonEvent event) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                localEventDispatcher.fireComparisonEvent(event);
            }
        });
    }

    /**
     * Returns the reference itself, not its value, so callers can read or replace the veto this
     * decorator holds.
     */
    public AtomicReference<UICloseVeto> getUICloseVeto() {
        return localUICloseVeto;
    }
}
