// Stand-in for the XML comparison host's part comparison factory (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.opc.PartDiffSet;

/** Makes the comparison of a pair of parts that the part groupings handle as a root. */
public class DefaultPartComparisonFactory {
    private final PartDiffSet leftDiffSet;
    private final PartDiffSet rightDiffSet;
    private final OPCPartNodeFactory nodeFactory;

    public DefaultPartComparisonFactory(PartDiffSet leftDiffSet, PartDiffSet rightDiffSet, OPCPartNodeFactory nodeFactory) {
        this.leftDiffSet = leftDiffSet;
        this.rightDiffSet = rightDiffSet;
        this.nodeFactory = nodeFactory;
    }

    /** The comparison of the pair, or null when neither side's part is a handled root. */
    public PartComparison create(PartComparisonSource left, PartComparisonSource right) {
        boolean handled = (left != null && leftDiffSet.isHandledRoot(left)) || (right != null && rightDiffSet.isHandledRoot(right));
        return handled ? new PartComparison(left, right, nodeFactory) : null;
    }
}
