// Stand-in for the comparison framework's three-way hierarchy (com.mathworks.comparisons.difference.three), written from its callers.
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

/** The parent and child relations of three-way differences. */
public class ThreeMergeHierarchyUtil {
    private final HierarchicalSideGraphModel<?> graphModel;

    public ThreeMergeHierarchyUtil(HierarchicalSideGraphModel<?> graphModel) {
        this.graphModel = graphModel;
    }
}
