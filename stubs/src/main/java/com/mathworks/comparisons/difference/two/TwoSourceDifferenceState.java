// Stand-in for the comparison framework's two-way difference state (com.mathworks.comparisons.difference.two), written from its callers.
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.util.Side;

public enum TwoSourceDifferenceState {
    SAME, MODIFIED, INSERTED, DELETED;

    public static TwoSourceDifferenceState fromTwoDifference(TwoSourceDifference<?> difference) {
        if (difference.getSnippet(Side.LEFT) == null) {
            return INSERTED;
        }
        if (difference.getSnippet(Side.RIGHT) == null) {
            return DELETED;
        }
        return difference.isIdentical() ? SAME : MODIFIED;
    }
}
