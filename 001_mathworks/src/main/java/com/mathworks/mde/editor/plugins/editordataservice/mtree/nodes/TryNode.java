/*
 * Statement node produced for TRY blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class TryNode extends StatementNode {
    public TryNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
