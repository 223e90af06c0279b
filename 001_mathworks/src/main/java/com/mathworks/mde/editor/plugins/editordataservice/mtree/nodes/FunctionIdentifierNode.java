/*
 * Identifier for function names, built for FUNCTION-attribute IDs, call callees and declaration
 * names.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class FunctionIdentifierNode extends IdentifierNode {
    public FunctionIdentifierNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
