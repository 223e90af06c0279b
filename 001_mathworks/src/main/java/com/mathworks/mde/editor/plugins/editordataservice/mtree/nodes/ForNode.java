/*
 * Statement node produced for FOR loops; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class ForNode extends StatementNode {
    public ForNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
