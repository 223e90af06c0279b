// Stand-in for the XML comparison host's DOM utilities (com.mathworks.toolbox.rptgenxmlcomp.dom.util), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class NodeUtils {
    private NodeUtils() { }

    /** The first child element of the tag, or null. */
    public static Node getFirstChildNodeByTagName(Node node, String tagName) {
        if (node == null) {
            return null;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && ((Element) child).getTagName().equals(tagName)) {
                return child;
            }
        }
        return null;
    }

    /** The attribute's value ("" when the element lacks it), or null for a node that is no element. */
    public static String getAttributeValue(Node node, String name) {
        return node instanceof Element ? ((Element) node).getAttribute(name) : null;
    }

    /** The child elements. */
    public static List<Node> getChildren(Node node) {
        List<Node> children = new ArrayList<Node>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add(child);
            }
        }
        return children;
    }
}
