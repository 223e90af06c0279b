/*
 * Leaf identifier node that adds text and a symbol table index, with a one-line span computed from
 * the text length.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.List;
import java.util.Objects;

public class IdentifierNode extends Node {
    public final String text;
    public final int symbolTableIndex;

    public IdentifierNode (MTree.Node MTreeNode) {
        super(MTreeNode);
        this.text = MTreeNode.getText();
        this.symbolTableIndex = MTreeNode.getSymbolTableIndex();

        //Ids are always 1 line, so startLine == endLine
        this.endLine = this.startLine;
        // For text "abc" starting at column 4, endColumn becomes 7, replacing the MTree end
        // position.
        this.endColumn = this.startColumn + this.text.length();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        IdentifierNode identifierNode = (IdentifierNode) other;

        return symbolTableIndex == identifierNode.symbolTableIndex && Objects.equals(text, identifierNode.text);
    }

    @Override
    public int hashCode(){
        return Objects.hash(super.hashCode(), text, symbolTableIndex);
    }

    @Override
    public void setChildren(List<Node> childList) {
        // Nothing is stored, so children stays null and a converted ID child still equals a
        // freshly built identifier, which the name removals in the call and declaration nodes rely
        // on.
        assert (childList.isEmpty());
    }
}
