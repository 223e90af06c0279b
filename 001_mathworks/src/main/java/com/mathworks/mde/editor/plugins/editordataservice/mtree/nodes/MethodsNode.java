/*
 * Class-definition section node produced for METHODS blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class MethodsNode extends ClassdefSectionNode {
    public MethodsNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
