/*
 * Function declaration node built for PROTO nodes; same name and argument handling, its own type
 * name.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class ProtoNode extends FunctionDeclarationNode {
    public ProtoNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
