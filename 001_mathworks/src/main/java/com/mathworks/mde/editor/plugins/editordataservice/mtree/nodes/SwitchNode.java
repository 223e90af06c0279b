/*
 * Statement node produced for SWITCH blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class SwitchNode extends StatementNode {
    public SwitchNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
