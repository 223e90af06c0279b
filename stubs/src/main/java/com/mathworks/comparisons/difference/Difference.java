// Stand-in for the comparison framework's difference (com.mathworks.comparisons.difference), written from its callers.
package com.mathworks.comparisons.difference;

/** A difference between the sides of a comparison: the snippet of each side, null where a side lacks it. */
public interface Difference<S> {
    S getSnippet(ComparisonSide side);
}
