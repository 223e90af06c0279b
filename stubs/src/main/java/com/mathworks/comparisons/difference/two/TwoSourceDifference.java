// Stand-in for the comparison framework's two-way difference (com.mathworks.comparisons.difference.two), written from its callers.
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.util.Side;

/** A difference between a left and a right snippet; either may be null (inserted or deleted). */
public class TwoSourceDifference<S> implements Difference<S> {
    private final S left;
    private final S right;
    private final boolean identical;

    public TwoSourceDifference(S left, S right, boolean identical) {
        this.left = left;
        this.right = right;
        this.identical = identical;
    }

    @Override
    public S getSnippet(ComparisonSide side) {
        return side == Side.LEFT ? left : side == Side.RIGHT ? right : null;
    }

    /** True when both snippets are there and match with no change. */
    public boolean isIdentical() {
        return identical;
    }
}
