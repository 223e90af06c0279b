/*
 * Editor node for a CELL_TITLE, keeping the MTree node's span unchanged.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class CellTitleNode extends Node {
    public CellTitleNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
