// Stand-in for the comparison framework's source-control merge utilities (com.mathworks.comparisons.scm), written from its callers.
package com.mathworks.comparisons.scm;

import com.mathworks.comparisons.param.ComparisonParameterSet;

public class SourceControlMergeDataUtils {
    private SourceControlMergeDataUtils() { }

    public static boolean hasMergeData(ComparisonParameterSet parameters) {
        return getMergeData(parameters) != null;
    }

    public static SourceControlMergeData getMergeData(ComparisonParameterSet parameters) {
        return parameters.hasParameter(CParameterSourceControlComparisonData.getInstance())
                ? parameters.getValue(CParameterSourceControlComparisonData.getInstance()) : null;
    }
}
