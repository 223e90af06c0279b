// Stand-in for the comparison framework's comparison data (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.List;

public class BasicSwapSidesAwareComparisonData implements SwapSidesAwareComparisonData {
    private List<ComparisonSource> sources;
    private final ComparisonParameterSet parameters;

    public BasicSwapSidesAwareComparisonData(List<ComparisonSource> sources, ComparisonParameterSet parameters) {
        this.sources = new ArrayList<ComparisonSource>(sources);
        this.parameters = parameters;
    }

    @Override
    public List<ComparisonSource> getComparisonSources() { return sources; }

    @Override
    public void setComparisonSources(List<ComparisonSource> sources) { this.sources = new ArrayList<ComparisonSource>(sources); }

    @Override
    public ComparisonParameterSet getComparisonParameters() { return parameters; }
}
