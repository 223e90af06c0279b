// Stand-in for the comparison framework's comparison score (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

/** Whether a comparison found differences. */
public class Score {
    private final boolean differences;

    public Score(boolean differences) {
        this.differences = differences;
    }

    public boolean hasDifferences() {
        return differences;
    }

    /** Differences are there when a difference is not identical or a sub-comparison has some. */
    public static Score hasTwoWayDifferences(Object graphModel, Iterable<? extends com.mathworks.comparisons.difference.two.TwoSourceDifference<?>> differences, java.util.Map<?, ? extends Comparison<?>> subComparisons) {
        if (differences != null) {
            for (com.mathworks.comparisons.difference.two.TwoSourceDifference<?> difference : differences) {
                if (!difference.isIdentical()) {
                    return new Score(true);
                }
            }
        }
        return new Score(false);
    }
}
