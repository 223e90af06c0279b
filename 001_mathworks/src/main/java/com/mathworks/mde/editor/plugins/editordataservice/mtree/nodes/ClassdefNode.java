/*
 * Editor node for a CLASSDEF block, keeping the MTree node's span unchanged.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class ClassdefNode extends Node {
    public ClassdefNode(MTree.Node MTreeNode) {
        super(MTreeNode);
    }
}
