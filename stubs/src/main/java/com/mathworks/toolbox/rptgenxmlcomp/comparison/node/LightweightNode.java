// Stand-in for the comparison framework's compared XML node (com.mathworks.toolbox.rptgenxmlcomp.comparison.node), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A node of a compared XML document: its tag, attributes, text value and children. */
public class LightweightNode {
    private final String tagName;
    private final String value;
    private final List<LightweightParameter> parameters = new ArrayList<LightweightParameter>();
    private final List<LightweightNode> children = new ArrayList<LightweightNode>();
    private LightweightNode parent;

    public LightweightNode(String tagName, String value) {
        this.tagName = tagName;
        this.value = value == null ? "" : value;
    }

    public void addParameter(LightweightParameter parameter) {
        parameters.add(parameter);
    }

    public void addChild(LightweightNode child) {
        child.parent = this;
        children.add(child);
    }

    public String getTagName() { return tagName; }

    public String getValue() { return value; }

    public LightweightNode getParent() { return parent; }

    /** A copy of the children (callers may change it). */
    public List<LightweightNode> getChildren() { return new ArrayList<LightweightNode>(children); }

    /** The first child with the tag, or null. */
    public LightweightNode getChild(String tag) {
        for (LightweightNode child : children) {
            if (child.tagName.equals(tag)) {
                return child;
            }
        }
        return null;
    }

    public Collection<LightweightParameter> getAllParameters() { return new ArrayList<LightweightParameter>(parameters); }

    /** A copy of the attributes (callers may change it). */
    public List<LightweightParameter> getParameters() { return new ArrayList<LightweightParameter>(parameters); }

    @Override
    public String toString() { return tagName; }
}
