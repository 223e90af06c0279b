/*
 * Wraps an existing toolstrip tab configuration and adds an accept-undo control for merge mode.
 * createConfiguration reuses the wrapped tab's name and pairs a tab factory with the wrapped tab's
 * tool set factories plus one accept-undo tool set. The tab factory checks the shared
 * MergeModeNotifier each time it runs, so one configuration yields the plain wrapped layout in
 * comparison mode and the layout merged with MLXMergeModeAcceptUndoTools.xml in merge mode. The
 * tool set binds its single button to the accept_undo action held by the
 * LiveCodeComparisonActionManager.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;

public class LiveCodeAcceptUndoConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration localTabConfiguration;
    private final MergeModeNotifier localMergeModeNotifier;
    private final LiveCodeComparisonActionManager localActionManager;

    public LiveCodeAcceptUndoConfigurationFactory(ToolstripTabConfiguration localTabConfiguration,
                                                  MergeModeNotifier localMergeModeNotifier,
                                                  LiveCodeComparisonActionManager localActionManager) {
        this.localTabConfiguration = localTabConfiguration;
        this.localMergeModeNotifier = localMergeModeNotifier;
        this.localActionManager = localActionManager;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(localTabConfiguration.getTabName(),
                                                       getTabConfigurationFactory(),
                                                       getToolSetFactories());
    }

    private TSTabConfigurationFactory getTabConfigurationFactory() {
        return new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                TSTabConfiguration configForMerge = localTabConfiguration.createTSTabConfiguration();
                // Merge mode is read when the layout is requested, not at construction, so
                // switching the mode and rebuilding the tab changes the layout; for example, in
                // comparison mode the wrapped layout is returned unchanged.
                if (localMergeModeNotifier.isMergeMode()) {
                    TSTabConfiguration configExtras = ComparisonToolstripUtils.readTabConfiguration(LiveCodeAcceptUndoConfigurationFactory.class,
                                                                                                    "MLXMergeModeAcceptUndoTools.xml"); //$NON-NLS-1$
                    return ComparisonToolstripUtils.mergeTSTabConfigurations(configForMerge, configExtras);
                } else {
                    return configForMerge;
                }
            }
        };
    }

    private List<ToolSetFactory> getToolSetFactories() {
        List<ToolSetFactory> factoryList = new ArrayList<ToolSetFactory>();
        factoryList.addAll(localTabConfiguration.getToolSetFactories());
        // Appended in both modes; only the tab layout, not this list, depends on merge mode.
        factoryList.add(getAcceptUndoToolSetFactory());
        return factoryList;
    }

    private ToolSetFactory getAcceptUndoToolSetFactory() {
        return new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                // A new TSToolSet is built on every call from the resources file beside this
                // class.
                TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveCodeAcceptUndoConfigurationFactory.class,
                                                                                        "resources/MLXMergeModeAcceptUndoToolset.xml")); //$NON-NLS-1$
                // The key and the manager action id are both accept_undo, the same value that
                // LiveCodeComparisonActions.ACCEPT_UNDO holds.
                toolSet.configureAndAdd("accept_undo", localActionManager.getAction("accept_undo")); //$NON-NLS-1$ //$NON-NLS-2$
                return toolSet;
            }
        };
    }

}
