/*
 * Statement node produced for SPMD blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class SPMDNode extends StatementNode {
    public SPMDNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
