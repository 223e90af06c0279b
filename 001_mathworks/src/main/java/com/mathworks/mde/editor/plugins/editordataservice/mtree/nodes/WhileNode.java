/*
 * StatementNode subtype that adds no state or behavior of its own.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class WhileNode extends StatementNode {
    public WhileNode(final MTree.Node node) {
        super(node);
    }
}
