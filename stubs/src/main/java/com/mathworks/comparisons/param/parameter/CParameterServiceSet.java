// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.main.ComparisonServiceSet;

/** The services a comparison uses. */
public class CParameterServiceSet extends ComparisonParameter<ComparisonServiceSet> {
    private static final CParameterServiceSet INSTANCE = new CParameterServiceSet();

    public static CParameterServiceSet getInstance() { return INSTANCE; }
}
