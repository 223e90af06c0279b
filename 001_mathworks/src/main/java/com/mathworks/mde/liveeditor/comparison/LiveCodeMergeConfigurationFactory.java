/*
 * Adds merge tools to a base toolstrip tab while in comparison mode. createConfiguration keeps the
 * base tab name and combines a layout factory with a list of tool set factories. The layout
 * factory begins with the base layout and merges in MLXMergeTools.xml when MergeModeNotifier
 * reports, at the moment it runs, that merge mode is off. The list is the base factories plus one
 * that loads the merge tool set and binds its "merge_mode" tool to the action manager's
 * "merge_mode" action.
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
 * Adds the merge tools to the viewer. These are enabled only in comparison mode.
 */
public class LiveCodeMergeConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration localTabConfiguration;
    private final LiveCodeComparisonActionManager localActionManager;
    private final MergeModeNotifier localMergeModeNotifier;


    public LiveCodeMergeConfigurationFactory(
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
        // Every call builds a new ComparisonToolstripTabConfiguration, each with freshly created
        // factories.
        return new ComparisonToolstripTabConfiguration(localTabConfiguration.getTabName(),
                                                       this.getTSTabConfigurationFactory(),
                                                       this.getToolSetFactories());
    }

    /**
     * Creates an appropriate {@link TSTabConfigurationFactory} for this local configuration.
     *
     * @return factory load the merge tools
     */
    private TSTabConfigurationFactory getTSTabConfigurationFactory()
    {
        return new TSTabConfigurationFactory()
        {
            @Override
            public TSTabConfiguration createConfiguration()
            {
                TSTabConfiguration tabConfig = localTabConfiguration.createTSTabConfiguration();
                // Merge tools are added to the layout only while not in merge mode; once merge
                // mode is on, the base layout is returned as it is.
                if (!localMergeModeNotifier.isMergeMode()) {
                    TSTabConfiguration mergeTabConfig = ComparisonToolstripUtils.readTabConfiguration(
                        LiveCodeMergeConfigurationFactory.class, "MLXMergeTools.xml");
                    // The base layout is the first argument and the merge tools layout the second.
                    tabConfig = ComparisonToolstripUtils.mergeTSTabConfigurations(tabConfig, mergeTabConfig);
                }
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
        // Copying into a new ArrayList leaves the base configuration's own list unmodified when
        // the merge tool set factory is added.
        toolSetFactories.addAll(localTabConfiguration.getToolSetFactories());

        toolSetFactories.add(
            new ToolSetFactory()
            {
                @Override
                public TSToolSet createToolSet()
                {
                    final TSToolSet set = new TSToolSet(
                        TSToolSetContents.readToolSetContents(LiveCodeMergeConfigurationFactory.class,
                                                              "resources/MLXMergeToolSet.xml"));
                    // The binding happens on each createToolSet call, so the action is looked up
                    // again whenever a new tool set is built.
                    set.configureAndAdd("merge_mode", localActionManager.getAction("merge_mode"));
                    return set;
                }
            }
        );

        return toolSetFactories;
    }
}
