// Stand-in for the comparison framework's matching result (com.mathworks.comparisons.algorithms), written from its callers.
package com.mathworks.comparisons.algorithms;

import com.mathworks.comparisons.util.Side;

import java.util.Arrays;

/** Which items of each side a match paired with an item of the other side. */
public class MatchingResult<T> {
    private final int[] leftToRight;
    private final int[] rightToLeft;

    public MatchingResult(int[] leftToRight, int[] rightToLeft) {
        this.leftToRight = leftToRight.clone();
        this.rightToLeft = rightToLeft.clone();
    }

    public boolean isObjectMatched(Side side, int index) {
        return (side == Side.LEFT ? leftToRight : rightToLeft)[index] >= 0;
    }

    /** The index of the partner on the other side, or -1. */
    public int getMatchIndex(Side side, int index) {
        return (side == Side.LEFT ? leftToRight : rightToLeft)[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(leftToRight);
    }
}
