// Stand-in for the XML comparison host's attribute merge set (com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter;

import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class ThreeWayParameterMergeSet implements MergeSet<LightweightParameter, ThreeWayMergeParameterDifference> {
    private final MergeController controller;

    public ThreeWayParameterMergeSet(MergeController controller, ConflictDetector conflictDetector, Object listener) {
        this.controller = controller;
    }
}
