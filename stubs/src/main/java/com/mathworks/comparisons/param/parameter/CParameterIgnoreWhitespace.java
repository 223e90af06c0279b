// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

/** Whether the text comparison ignores white space. */
public class CParameterIgnoreWhitespace extends ComparisonParameter<Boolean> {
    private static final CParameterIgnoreWhitespace INSTANCE = new CParameterIgnoreWhitespace();

    public static CParameterIgnoreWhitespace getInstance() { return INSTANCE; }
}
