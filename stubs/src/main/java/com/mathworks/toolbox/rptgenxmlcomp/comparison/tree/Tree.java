// Stand-in for the XML comparison host's node tree (com.mathworks.toolbox.rptgenxmlcomp.comparison.tree), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/** The node tree of one side (its root holds one child per compared part). */
public class Tree {
    private final LightweightNode root;

    public Tree(LightweightNode root) {
        this.root = root;
    }

    public LightweightNode getRoot() {
        return root;
    }
}
