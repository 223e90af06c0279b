package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;

/**
 * The factory decorates the tab configurations and removes the filter section.
 */
public class LiveCodeComparisonViewTabConfigurationFactory implements ToolstripTabConfigurationFactory
{
    private final ToolstripTabConfiguration localTabConfiguration;

    /**
     * Constructor
     *
     * @param localTabConfiguration tab configuration to decorate
     */
    public LiveCodeComparisonViewTabConfigurationFactory(final ToolstripTabConfiguration localTabConfiguration)
    {
        this.localTabConfiguration = localTabConfiguration;
    }
    /**
     * {@inheritDoc}
     * <p>
     * Creates a new tab configuration based on this local {@link ToolstripTabConfiguration}, but with an
     * appropriate decorator.
     *
     * @see ComparisonToolstripTabConfiguration
     */
    @Override
    public ToolstripTabConfiguration createConfiguration()
    {
        // Keeps the tab name and toolset factories of the wrapped configuration and replaces only
        // the tab layout factory.
        return new ComparisonToolstripTabConfiguration(localTabConfiguration.getTabName(),
                                                       this.getTSTabConfigurationFactory(),
                                                       localTabConfiguration.getToolSetFactories());
    }

    /**
     * Creates an appropriate {@link TSTabConfigurationFactory} for this local configuration.
     *
     * @return decorated configuration
     */
    private TSTabConfigurationFactory getTSTabConfigurationFactory()
    {
        return new TSTabConfigurationFactory()
        {
            @Override
            public TSTabConfiguration createConfiguration()
            {
                // A fresh layout is built on every call, so removing the section never changes the
                // wrapped configuration's later results.
                TSTabConfiguration tsTabConfiguration = localTabConfiguration.createTSTabConfiguration();
                // The filter section is dropped for live code comparisons; any tool bound to a
                // "filter" section id will no longer appear.
                tsTabConfiguration.removeSection("filter");
                return tsTabConfiguration;
            }
        };
    }
}
