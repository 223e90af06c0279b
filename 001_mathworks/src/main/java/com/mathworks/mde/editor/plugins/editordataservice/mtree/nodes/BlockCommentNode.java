/*
 * Editor node for a BLOCK_COMMENT, keeping the MTree node's span unchanged.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class BlockCommentNode extends Node {
    public BlockCommentNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
