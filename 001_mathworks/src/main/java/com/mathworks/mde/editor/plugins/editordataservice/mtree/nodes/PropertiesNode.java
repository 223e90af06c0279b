/*
 * Class-definition section node produced for PROPERTIES blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class PropertiesNode extends ClassdefSectionNode {
    public PropertiesNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
