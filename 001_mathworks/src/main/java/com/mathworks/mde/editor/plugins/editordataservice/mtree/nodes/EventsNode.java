/*
 * Class-definition section node produced for EVENTS blocks; keeps the MTree node's span.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class EventsNode extends ClassdefSectionNode {
    public EventsNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
