/*
 * Adds export tools to a base toolstrip tab outside merge mode. createConfiguration keeps the base
 * tab name and builds a ComparisonToolstripTabConfiguration from two parts. One is a layout
 * factory that starts from the base layout and merges in MLXExportTools.xml when MergeModeNotifier
 * reports that merge mode is off. The other is the base tool set factories plus one that loads the
 * export tool set and binds its "export" tool to the action manager's "export" action. The
 * merge-mode check runs each time the layout factory is invoked, not when this factory is built.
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
 * Adds the export tools to the viewer. These are enabled only in comparison mode.
 */
public class LiveCodeExportConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration localTabConfiguration;
    private final LiveCodeComparisonActionManager localActionManager;
    private final MergeModeNotifier localMergeModeNotifier;

    /**
     * Read relative to this class with no folder prefix, unlike the tool set file below, which
     * sits under resources/.
     */
    private final String exportToolsFile = "MLXExportTools.xml";
    private final String exportToolSetFile = "resources/MLXExportToolSet.xml";


    public LiveCodeExportConfigurationFactory(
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
        // Each call builds new layout and tool set factories, and all of them close over the same
        // three fields.
        return new ComparisonToolstripTabConfiguration(localTabConfiguration.getTabName(),
                                                       this.getTSTabConfigurationFactory(),
                                                       this.getToolSetFactories());
    }

    /**
     * Creates an appropriate {@link TSTabConfigurationFactory} for this local configuration.
     *
     * @return factory load the export tools
     */
    private TSTabConfigurationFactory getTSTabConfigurationFactory()
    {
        return new TSTabConfigurationFactory()
        {
            @Override
            public TSTabConfiguration createConfiguration()
            {
                TSTabConfiguration tabConfig = localTabConfiguration.createTSTabConfiguration();
                // The condition is inverted: export tools go into the layout only when not in
                // merge mode, and in merge mode the base layout is returned unchanged.
                if (!localMergeModeNotifier.isMergeMode()) {
                    TSTabConfiguration mergeTabConfig = ComparisonToolstripUtils.readTabConfiguration(
                        LiveCodeExportConfigurationFactory.class, exportToolsFile);
                    // The base layout is the first argument of the merge call and the export
                    // layout the second.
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
        // The base factories are copied first, so the export tool set factory is appended after
        // them.
        toolSetFactories.addAll(localTabConfiguration.getToolSetFactories());

        toolSetFactories.add(
            new ToolSetFactory()
            {
                @Override
                public TSToolSet createToolSet()
                {
                    final TSToolSet set = new TSToolSet(
                        TSToolSetContents.readToolSetContents(LiveCodeExportConfigurationFactory.class, exportToolSetFile));
                    // The same string serves as the tool key in the tool set and as the action
                    // name looked up in the action manager.
                    set.configureAndAdd("export", localActionManager.getAction("export"));
                    return set;
                }
            }
        );
        return toolSetFactories;
    }
}
