/*
 * Base for PROPERTIES, METHODS, ENUMERATION and EVENTS section nodes; adds no fields of its own.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class ClassdefSectionNode extends Node {
    public ClassdefSectionNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
