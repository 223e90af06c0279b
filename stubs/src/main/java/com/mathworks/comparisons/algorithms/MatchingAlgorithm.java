// Stand-in for the comparison framework's matching algorithm (com.mathworks.comparisons.algorithms), written from its callers.
package com.mathworks.comparisons.algorithms;

import com.mathworks.comparisons.difference.text.StringCompare;

import java.util.List;

/** Pairs the items of two sequences, in order. */
public interface MatchingAlgorithm<T> {
    MatchingResult<T> match(List<T> left, List<T> right, StringCompare compare);
}
