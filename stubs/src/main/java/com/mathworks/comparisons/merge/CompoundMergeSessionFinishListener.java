// Stand-in for the comparison framework's merge session listener (com.mathworks.comparisons.merge), written from its callers.
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.param.ComparisonParameterSet;

/** Told when a source-control merge session ends, with the comparison's settings. */
public class CompoundMergeSessionFinishListener {
    private final ComparisonParameterSet parameters;

    public CompoundMergeSessionFinishListener(ComparisonParameterSet parameters) {
        this.parameters = parameters;
    }
}
