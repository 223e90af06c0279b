// Stand-in for the comparison framework's three-way difference (com.mathworks.comparisons.difference.three), written from its callers.
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.Difference;

/** A difference between the sides of a three-way merge. */
public interface ThreeWayMergeDifference<S> extends Difference<S> {
}
