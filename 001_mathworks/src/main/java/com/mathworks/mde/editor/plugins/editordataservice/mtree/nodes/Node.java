/*
 * Base of the editor node classes: it copies the MTree node's start and end position, records its
 * runtime class name as type, and holds the converted children once setChildren is called.
 * Equality and hashing cover all of these, children included, and require the exact same runtime
 * class.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.List;
import java.util.Objects;

public abstract class Node {
    public final String type;
    public final int startLine;
    public final int startColumn;
    /**
     * End position stays mutable so subclass constructors can narrow it after this constructor
     * runs, as the identifier and equals nodes do.
     */
    public int endLine;
    public int endColumn;
    public List<Node> children = null;

    public Node(MTree.Node MTreeNode) {
        // getType only reads the runtime class, so this call yields, for example, "IfNode" for an
        // IfNode even before subclass fields are set.
        this.type = getType();
        this.startLine = MTreeNode.getStartLine();
        this.startColumn = MTreeNode.getStartColumn();
        this.endLine = MTreeNode.getEndLine();
        this.endColumn = MTreeNode.getEndColumn();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        Node node = (Node) other;

        return startLine == node.startLine &&
                startColumn == node.startColumn &&
                endLine == node.endLine &&
                endColumn == node.endColumn &&
                Objects.equals(type, node.type) &&
                Objects.equals(children, node.children);
    }

    @Override
    public int hashCode(){
        return Objects.hash(type, startLine, startColumn, endLine, endColumn, children);
    }

    /**
     * Simply determines the type of the implementor; to be used as a convenience for serialization
     * @return the class name, or a representation of the type
     */
    public String getType(){
        String typeReference = this.getClass().getSimpleName();
        // Anonymous subclasses have an empty simple name, so constructing one throws here.
        if (typeReference.isEmpty()) throw new IllegalArgumentException("Class is anonymous; cannot make identifier");
        return typeReference;
    }

    public void setChildren(List<Node> childList) {
        this.children = childList;
    }
}
