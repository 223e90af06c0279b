/*
 * Statement node produced for PARFOR loops; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class ParForNode extends StatementNode {
    public ParForNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
