/*
 * A named group in the property tree table: it keeps its name and collects children through
 * addChild, always counts as a non-leaf, and supplies no cell, renderer or editor.
 */
package com.mathworks.mlwidgets.inspector;

import java.util.Vector;

import javax.swing.JComponent;

class PropertyGroupNode extends AbstractTreeTableNode {

  private String fName;
  private Vector fChildren = new Vector();

  public PropertyGroupNode(String name) {
    fName = name;
  }

  public void addChild(Object node) {
    fChildren.add(node);
  }

  public IPropertyTreeTableNode[] getExpandedChildren() {
    return null;
  }

  public JComponent getRendererComponent() {
    return null;
  }

  public JComponent getEditorComponent() {
    return null;
  }

  public boolean isLeaf() {
    return false;
  }

  public PropertyCell getPropertyCell() {
    return null;
  }

  public String getName() {
    return fName;
  }

}
