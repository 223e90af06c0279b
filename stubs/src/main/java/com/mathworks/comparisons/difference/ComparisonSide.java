// Stand-in for the comparison framework's side of a difference (com.mathworks.comparisons.difference), written from its callers.
package com.mathworks.comparisons.difference;

/** A side of a comparison (left, right). */
public interface ComparisonSide {
}
