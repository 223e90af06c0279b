package com.mathworks.mlwidgets.projects;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Writes project state through the same tags that ProjectReader reads back, so names must match on
 * both sides.
 */
public interface ProjectWriter {
  /**
   * This method saves the specified file as an internal project
   * file, that is to say the project is managing access to this
   * file.
   *
   * @param saveFile The file to save
   */
  public void saveInternalFile(File saveFile);

  /**
   * This method saves the specified file as a link to an external
   * file.  That is, the specified file itself is not saved, only a
   * reference to the file.
   *
   * @param saveFile The file to save
   */
  public void saveLinkToExternalFile(File saveFile);

  /**
   * This method saves a key/value pair string to the project model.
   *
   * @param aPropertyName The name for the property being saved
   * @param aValue The string value for the property
   */
  public void saveString(String aPropertyName, String aValue);

  /**
   * This method saves a DOM subtree to the Project model.
   *
   * @param aNode The Node to save to the project model
   */
  public void saveNode(Node aNode);

  /**
   * Creates a new element with the specified type.
   *
   * @param anElementName The element type to create
   * @return The newly created, empty element
   */
  public Element createElement(String anElementName);

  /**
   * Creates a new Text node with the specified value.
   *
   * @param aTextValue The text value for the node
   * @return The node containing the specified text value
   */
  public Text createTextNode(String aTextValue);

  /**
   * Returns the location to which the current project is being saved.
   * @return The location to which the current project is being saved.
   */
  public File getSavePath();

  /**
   * Helper method that allows creating a new sub element in the
   * supplied parent node with a text node containing the specified
   * value.
   * @param aString The string value to save to the new tag
   * @param anElement The tag to label the subelement
   * @param aParentNode The parent node to attach the new node to
   */
  public void addElementToNode(String aString, String anElement, Node aParentNode);

  /**
   * Helper method for creating a new node and writing a list of strings to
   * a child node for this new node.
   * @param aMainNode Main node to add a sub item to
   * @param aSubNode Sub node to add to the main node for each item
   * @param itemList A list of text values to save
   */
  public void addNodeWithItems(String aMainNode, String aSubNode, String[] itemList);
}
