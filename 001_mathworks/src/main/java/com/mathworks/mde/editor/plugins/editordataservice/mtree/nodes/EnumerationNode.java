/*
 * Class-definition section node produced for ENUMERATION blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class EnumerationNode extends ClassdefSectionNode {
    public EnumerationNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
