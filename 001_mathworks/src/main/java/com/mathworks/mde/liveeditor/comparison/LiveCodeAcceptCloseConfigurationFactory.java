/*
 * Wraps an existing toolstrip tab configuration and adds accept-and-close controls to it.
 * createConfiguration keeps the wrapped tab's name and builds a new configuration from two parts.
 * The first is a tab factory that merges the wrapped tab's layout with extra layout read from
 * MLXMergeModeAcceptCloseTools.xml. The second is the wrapped tab's tool set factories with one
 * more appended, whose buttons are bound to whatever the shared LiveCodeComparisonActionManager
 * returns for the given ids when a tool set is built.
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

public class LiveCodeAcceptCloseConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration localTabConfiguration;
    private final LiveCodeComparisonActionManager localActionManager;

    public LiveCodeAcceptCloseConfigurationFactory(ToolstripTabConfiguration localTabConfiguration,
                                                   final MergeModeNotifier localMergeModeNotifier,
                                                   LiveCodeComparisonActionManager localActionManager) {
        this.localTabConfiguration = localTabConfiguration;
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
                // Runs each time the toolstrip asks for the tab layout, so the wrapped
                // configuration is rebuilt and merged again on every call; unlike the accept-undo
                // variant, the extras are merged whether or not merge mode is on.
                TSTabConfiguration configForMerge = localTabConfiguration.createTSTabConfiguration();
                TSTabConfiguration configExtras = ComparisonToolstripUtils.readTabConfiguration(LiveCodeAcceptCloseConfigurationFactory.class,
                        "MLXMergeModeAcceptCloseTools.xml"); //$NON-NLS-1$
                return ComparisonToolstripUtils.mergeTSTabConfigurations(configForMerge, configExtras);
            }
        };
    }

    private List<ToolSetFactory> getToolSetFactories() {
        List<ToolSetFactory> factoryList = new ArrayList<ToolSetFactory>();
        // The wrapped tab's tool sets come first, in their existing order, and the accept-close
        // tool set is added last.
        factoryList.addAll(localTabConfiguration.getToolSetFactories());
        factoryList.add(getAcceptCloseToolSetFactory());
        return factoryList;
    }

    private ToolSetFactory getAcceptCloseToolSetFactory() {
        return new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                // Reads the tool set layout from the resources folder beside this class each time
                // a tool set is built, then attaches manager actions under three keys.
                TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveCodeAcceptCloseConfigurationFactory.class,
                                                                                        "resources/MLXMergeModeAcceptCloseToolset.xml")); //$NON-NLS-1$
                toolSet.configureAndAdd("accept", localActionManager.getAction("accept_close")); //$NON-NLS-1$ //$NON-NLS-2$
                toolSet.configureAndAdd("accept_close", localActionManager.getAction("accept_close")); //$NON-NLS-1$ //$NON-NLS-2$
                toolSet.configureAndAdd("save_close", localActionManager.getAction("save_close")); //$NON-NLS-1$ //$NON-NLS-2$
                return toolSet;
            }
        };
    }

}
