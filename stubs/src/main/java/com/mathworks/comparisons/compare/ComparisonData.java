// Stand-in for the comparison framework's comparison data (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.List;

/** The sources and settings of a comparison. */
public interface ComparisonData {
    List<ComparisonSource> getComparisonSources();

    ComparisonParameterSet getComparisonParameters();
}
