// Stand-in for the comparison framework's conflict rule (com.mathworks.comparisons.compare.three), written from its callers.
package com.mathworks.comparisons.compare.three;

import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

/** Tells whether a three-way difference conflicts, from the graph of the differences. */
public class ThreeWayConflictPredicate {
    private final HierarchicalSideGraphModel<?> graphModel;

    public ThreeWayConflictPredicate(HierarchicalSideGraphModel<?> graphModel) {
        this.graphModel = graphModel;
    }
}
