// Stand-in for the XML comparison host's node tree model (com.mathworks.toolbox.rptgenxmlcomp.util), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.function.UnaryOperator;

/** The tree shape of nodes: a node's parent. */
public class LightweightNodeTreeModel implements UnaryOperator<LightweightNode> {
    @Override
    public LightweightNode apply(LightweightNode node) {
        return node.getParent();
    }
}
