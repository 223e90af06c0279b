// Stand-in for the comparison framework's merge move (com.mathworks.comparisons.compare.three), written from its callers.
package com.mathworks.comparisons.compare.three;

import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

/** Moves a merged difference within the graph of the differences. */
public class ThreeWayMergeHierarchyMove {
    private final HierarchicalSideGraphModel<?> graphModel;

    public ThreeWayMergeHierarchyMove(HierarchicalSideGraphModel<?> graphModel) {
        this.graphModel = graphModel;
    }
}
