/*
 * Adds finish tools for saving or closing to a base toolstrip tab in merge mode.
 * createConfiguration reuses the base tab name and pairs a layout factory with a list of tool set
 * factories. The layout factory starts from the base layout and merges in
 * MLXMergeModeFinishTools.xml only when MergeModeNotifier reports merge mode at the time it runs.
 * The list holds the base factories, then one that loads the finish tool set and binds its
 * "finish_save" and "finish_close" tools to the action manager's actions of the same names.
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

/**
 * Adds the finish tools to the viewer. These are only enabled in merge mode.
 */
public class LiveCodeFinishConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration localTabConfiguration;
    private final MergeModeNotifier localMergeModeNotifier;
    private final LiveCodeComparisonActionManager localActionManager;


    public LiveCodeFinishConfigurationFactory(
        final ToolstripTabConfiguration localTabConfiguration,
        final MergeModeNotifier localMergeModeNotifier,
        final LiveCodeComparisonActionManager localActionManager)
    {
        this.localTabConfiguration = localTabConfiguration;
        this.localMergeModeNotifier = localMergeModeNotifier;
        this.localActionManager = localActionManager;
    }
    /**
     * {@inheritDoc}
     * <p>
     * Creates {@link ComparisonToolstripTabConfiguration} as the actual configuration, but using this local
     * configuration as a delegate.
     *
     * @return actual configuration
     * @see ComparisonToolstripTabConfiguration
     */
    @Override
    public ToolstripTabConfiguration createConfiguration()
    {
        // The tab name comes from the base configuration; only the layout and the tool sets differ
        // from it.
        return new ComparisonToolstripTabConfiguration(localTabConfiguration.getTabName(),
                                                       this.getTabConfigurationFactory(),
                                                       this.getToolSetFactories());
    }

    /**
     * Creates an appropriate {@link TSTabConfigurationFactory} for this local configuration.
     *
     * @return factory load the finish tools
     */
    private TSTabConfigurationFactory getTabConfigurationFactory()
    {
        return new TSTabConfigurationFactory()
        {
            @Override
            public TSTabConfiguration createConfiguration()
            {
                TSTabConfiguration tabConfig = localTabConfiguration.createTSTabConfiguration();
                // This is the opposite condition to the export and merge factories: the extra
                // layout is added in merge mode and skipped otherwise.
                if(localMergeModeNotifier.isMergeMode()) {
                    TSTabConfiguration mergeTabConfig = ComparisonToolstripUtils.readTabConfiguration(
                        LiveCodeFinishConfigurationFactory.class, "MLXMergeModeFinishTools.xml");
                    tabConfig = ComparisonToolstripUtils.mergeTSTabConfigurations(tabConfig, mergeTabConfig);
                }
                // Outside merge mode this is the base layout, unchanged.
                return tabConfig;
            }
        };
    }

    /**
     * @return list of factories to construct the deciding toolset
     */
    private List<ToolSetFactory> getToolSetFactories()
    {
        final List<ToolSetFactory> toolSetFactories = new ArrayList<ToolSetFactory>();
        toolSetFactories.addAll(localTabConfiguration.getToolSetFactories());
        // The finish tool set factory is appended after the base factories, so it is always last
        // in the returned list.
        toolSetFactories.add(getFinishToolSetFactory());
        return toolSetFactories;
    }

    private ToolSetFactory getFinishToolSetFactory()
    {
        return new ToolSetFactory()
        {
            @Override
            public TSToolSet createToolSet()
            {
                // A new tool set is built on every createToolSet call, so each caller gets its own
                // instance with fresh bindings.
                final TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(
                    LiveCodeFinishConfigurationFactory.class,
                    "resources/MLXMergeModeFinishToolSet.xml"));
                // Each key names both the tool in the tool set and the action looked up in the
                // action manager, and nothing here checks that either side defines it.
                toolSet.configureAndAdd("finish_save", localActionManager.getAction("finish_save"));
                toolSet.configureAndAdd("finish_close", localActionManager.getAction("finish_close"));
                return toolSet;
            }
        };
    }
}
