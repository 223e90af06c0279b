// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

/** Whether the text comparison shows only the differing lines. */
public class CParameterShowDifferencesOnly extends ComparisonParameter<Boolean> {
    private static final CParameterShowDifferencesOnly INSTANCE = new CParameterShowDifferencesOnly();

    public static CParameterShowDifferencesOnly getInstance() { return INSTANCE; }
}
