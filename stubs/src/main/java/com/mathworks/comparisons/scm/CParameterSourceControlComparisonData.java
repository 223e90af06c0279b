// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.scm), written from its callers.
package com.mathworks.comparisons.scm;

import com.mathworks.comparisons.param.ComparisonParameter;

/** The merge data of a comparison that source control started. */
public class CParameterSourceControlComparisonData extends ComparisonParameter<SourceControlMergeData> {
    private static final CParameterSourceControlComparisonData INSTANCE = new CParameterSourceControlComparisonData();

    public static CParameterSourceControlComparisonData getInstance() { return INSTANCE; }
}
