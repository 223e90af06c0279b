// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

/** Whether the text comparison shows its column numbers. */
public class CParameterColumnsVisible extends ComparisonParameter<Boolean> {
    private static final CParameterColumnsVisible INSTANCE = new CParameterColumnsVisible();

    public static CParameterColumnsVisible getInstance() { return INSTANCE; }
}
