/*
 * Identifier with CLASS attribute; inherits text, symbol index and one-line span from
 * IdentifierNode.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class ClassdefIdentifierNode extends IdentifierNode {
    public ClassdefIdentifierNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
