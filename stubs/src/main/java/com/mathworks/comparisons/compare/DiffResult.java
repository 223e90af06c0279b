// Stand-in for the comparison framework's difference result (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

import java.util.Map;

/** The result of a comparison: its differences, their graph and the comparisons below them. */
public interface DiffResult<S, T extends Difference<S>> extends ScoredResult {
    DifferenceSet<S, T> getDifferences();
    HierarchicalSideGraphModel<T> getDifferenceGraphModel();
    Map<T, ? extends Comparison<?>> getSubComparisons();
}
