package com.mathworks.mlwidgets.projects;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static DOM helpers used when reading and writing project state, so this class is never
 * instantiated.
 */
public final class ProjectSerializerUtils {
  private ProjectSerializerUtils() { }

  public static Node addElementToNode(Document doc, String name, String text, Node parentNode) {
    return addElementToNode(doc, name, text, parentNode, true);
  }

  public static Node addElementToNode(Document doc, String name, String text, Node parentNode,
                                      boolean overwrite)
  {
    // The lookup passes the tag name as text, so the existing node is found by element name among
    // direct children.
    Element aNode = getNode((Element)parentNode, text);
    if (aNode != null && overwrite) {
      // Node already exists, so overwrite it
      aNode.setTextContent(name);
      // Appending a node that already belongs to this parent moves it to the end instead of
      // copying it.
      return parentNode.appendChild(aNode);

    } else {
      // The specified node does not exist, so create a new one when adding to parent
      aNode = doc.createElement(text);
      aNode.appendChild(doc.createTextNode(name));
      return parentNode.appendChild(aNode);
    }
  }

  /**
   * Returns null for a null element. An element with no text yields a null slot in the array, so
   * callers must allow for null entries.
   */
  public static String[] getItemsFromDomNode(Element moduleNode, String aType) {
    String[] results = null;
    if (moduleNode != null) {
      NodeList nodeList = moduleNode.getElementsByTagName(aType);
      results = new String[nodeList.getLength()];
      for (int i = 0; i < nodeList.getLength(); i++) {
        if ((nodeList.getLength() > 0) && (nodeList.item(i).getFirstChild() != null)) {
          results[i] = nodeList.item(i).getFirstChild().getNodeValue();
        }
      }
    }

    return results;
  }

  public static String getItemFromDomNode(Element moduleNode, String aType) {
    String[] results = getItemsFromDomNode(moduleNode, aType);
    if ((results != null) && (results.length > 0)) {
      return results[0];
    }

    return null;
  }

  /**
   * Only direct children are returned, in document order, and the result is empty rather than null
   * when none match.
   */
  public static List<Node> getNodes(Element parentNode, String nodeName) {
    List<Node> results = new LinkedList<Node>();
    NodeList childNodes = parentNode.getElementsByTagName(nodeName);
    if (childNodes != null) {
      for (int i = 0; i < childNodes.getLength(); i++) {
        Node aNode = childNodes.item(i);

        // Add this node only if its parent node is the same as the parentNode specified.
        // This is necessary because getElementsByTagName returns all nodes in the tree
        // with the specified name, not just the direct children:
        if (aNode.getParentNode() == parentNode) {
          results.add(aNode);
        }
      }
    }

    return results;
  }

  public static Element getNode(Element parentNode, String nodeName) {
    List<Node> nodes = getNodes(parentNode, nodeName);
    // If no nodes are found, return null
    return (nodes.size() == 0) ? null : (Element)nodes.get(0);
  }

  /**
   * An element with no child gives an empty string instead of null.
   */
  public static String getNodeValue(Element node) {
    return (node.getFirstChild() != null) ? node.getFirstChild().getNodeValue() : "";
  }

  /**
   * An absent attribute gives an empty string, so an empty value and a missing attribute look the
   * same to the caller.
   */
  public static String getNodeAttribute(Element node, String name) {
    NamedNodeMap attributes = node.getAttributes();
    String attrValue = "";
    Node attrNode = attributes.getNamedItem(name);
    if (attrNode != null) {
      attrValue = attrNode.getNodeValue();
    }

    return attrValue;
  }
}
