/*
 * Abstract base for control-flow statement nodes such as IF, FOR and TRY; adds no fields.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public abstract class StatementNode extends Node {
    public StatementNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
