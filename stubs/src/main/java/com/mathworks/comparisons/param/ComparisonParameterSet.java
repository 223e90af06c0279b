// Stand-in for the comparison framework's parameter set (com.mathworks.comparisons.param), written from its callers.
package com.mathworks.comparisons.param;

/** The settings of one comparison. */
public interface ComparisonParameterSet {
    boolean hasParameter(ComparisonParameter<?> parameter);

    <T> T getValue(ComparisonParameter<T> parameter);

    <T> void setValue(ComparisonParameter<T> parameter, T value);
}
