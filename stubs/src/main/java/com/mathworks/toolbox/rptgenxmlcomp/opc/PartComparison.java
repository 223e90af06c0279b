// Stand-in for the XML comparison host's part comparison (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.util.Disposable;

import java.io.IOException;

/** A part of the left package and the matching part of the right one (either may be missing). */
public class PartComparison implements Disposable {
    private final PartComparisonSource left;
    private final PartComparisonSource right;
    private final OPCPartNodeFactory nodeFactory;

    public PartComparison(PartComparisonSource left, PartComparisonSource right, OPCPartNodeFactory nodeFactory) {
        this.left = left;
        this.right = right;
        this.nodeFactory = nodeFactory;
    }

    public PartComparisonSource getLeft() { return left; }

    public PartComparisonSource getRight() { return right; }

    /** The node tree of one side's part, or null where that side lacks the part. */
    LightweightNode createTree(PartComparisonSource source, com.mathworks.comparisons.util.Side side) throws IOException {
        return source == null ? null : nodeFactory.createNode(source, side);
    }

    @Override
    public void dispose() { }
}
