// Stand-in for the XML comparison host's node merge controller (com.mathworks.toolbox.rptgenxmlcomp.comparison.merge), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.three.ThreeWayMergeHierarchyMove;
import com.mathworks.comparisons.difference.three.ThreeMergeHierarchyUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

/** Merges the differences of one node's attributes, taking the choice given. */
public class NodeMergeController implements MergeController {
    private final ThreeWayMergeChoice choice;
    private boolean automatic;

    public NodeMergeController(ConflictDetector conflictDetector, DiffResult<?, ?> result, ThreeMergeHierarchyUtil hierarchy, CustomizationHandler<?> handler, ThreeWayMergeHierarchyMove move, ThreeWayMergeChoice choice) {
        this.choice = choice;
    }

    @Override
    public void initialize(boolean automatic, Object listener) {
        this.automatic = automatic;
    }
}
