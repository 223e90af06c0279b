// Stand-in for the comparison framework's parameter set (com.mathworks.comparisons.param.impl), written from its callers.
package com.mathworks.comparisons.param.impl;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComparisonParameterSetImpl implements ComparisonParameterSet {
    private final Map<ComparisonParameter<?>, Object> values = new ConcurrentHashMap<ComparisonParameter<?>, Object>();

    @Override
    public boolean hasParameter(ComparisonParameter<?> parameter) {
        return values.containsKey(parameter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(ComparisonParameter<T> parameter) {
        return (T) values.get(parameter);
    }

    @Override
    public <T> void setValue(ComparisonParameter<T> parameter, T value) {
        values.put(parameter, value);
    }
}
