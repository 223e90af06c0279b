/*
 * Wraps an EQUALS node, narrowing its span to one character: start column 7 gives end column 8.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

public class EqualsNode extends Node {
    public EqualsNode(MTree.Node MTreeNode) {
        super(MTreeNode);

        //Equals tokens are always 1 character long
        this.endLine = this.startLine;
        this.endColumn = this.startColumn + 1;
    }
}
