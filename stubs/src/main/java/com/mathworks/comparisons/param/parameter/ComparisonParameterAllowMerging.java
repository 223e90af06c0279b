// Stand-in for the platform's parameter classes (com.mathworks.comparisons.param.parameter), written from their callers.
package com.mathworks.comparisons.param.parameter;

public class ComparisonParameterAllowMerging extends com.mathworks.comparisons.param.ComparisonParameter<Boolean> {
    private static final ComparisonParameterAllowMerging INSTANCE = new ComparisonParameterAllowMerging();
    public static com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging getInstance() { return INSTANCE; }
}
