// Stand-in for the comparison framework's report tab (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ComparisonToolstripTabConfiguration implements ToolstripTabConfiguration {
    private final String name;
    private final TSTabConfigurationFactory layout;
    private final List<ToolSetFactory> toolSets;

    public ComparisonToolstripTabConfiguration(String name, TSTabConfigurationFactory layout, List<ToolSetFactory> toolSets) {
        this.name = name;
        this.layout = layout;
        this.toolSets = new ArrayList<ToolSetFactory>(toolSets);
    }

    @Override
    public String getTabName() { return name; }

    @Override
    public TSTabConfiguration createTSTabConfiguration() { return layout.createConfiguration(); }

    @Override
    public List<ToolSetFactory> getToolSetFactories() { return new ArrayList<ToolSetFactory>(toolSets); }
}
