/*
 * Statement node produced for IF blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class IfNode extends StatementNode {
    public IfNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
