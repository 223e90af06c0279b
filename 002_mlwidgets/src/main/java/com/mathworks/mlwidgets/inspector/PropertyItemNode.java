/*
 * A tree-table node for one property cell, which hands out the cell's renderer and editor
 * components and its value text. Child nodes are built on demand on the MATLAB thread from the
 * cell's expansion, once per node, each one column deeper than its parent. toString1 produces a
 * recursive text dump of the node and of whatever children have been loaded.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.NativeMatlab;

import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

class PropertyItemNode extends AbstractTreeTableNode implements AutopilotPropertyValue {

  private final PropertyCell fCell;
  private final boolean fHasChildren;
  /**
   * Stays null until children are first loaded, which keeps loading to one time.
   */
  private List<PropertyItemNode> fChildrenList = null;
  /**
   * Tree depth of this node; children are given one more than their parent.
   */
  private final int fColumn;
  private String fGroupName;

  public PropertyItemNode(int column, PropertyCell cell, boolean hasChildren) {
    fCell = cell;
    // Registers this node with its cell, so the cell can reach the node that wraps it.
    fCell.setItemNode(this);
    fHasChildren = hasChildren;
    fColumn = column;
  }

  public PropertyCell getPropertyCell() {
    return fCell;
  }

  public JComponent getRendererComponent() {
    JComponent renderer = null;
    if (fCell != null) {
      renderer = fCell.getRendererComponent();
      if (renderer != null) {
        // Components are named after the property, so each renderer can be found by name.
        renderer.setName(fCell.getName());
      }
    }
    return renderer;
  }
  
  public boolean isExpanded() {
    assert(false);
    return false;
  }

  public JComponent getEditorComponent() {
    JComponent editor = null;
    if (fCell != null) {
      editor = fCell.getEditorComponent();
      if (editor != null) {
        editor.setName(fCell.getName());
      }
    }
    return editor;
  }

  public boolean isLeaf() {
    return !fHasChildren;
  }

  void setGroupName(String name) {
    fGroupName = name;
  }

  String getGroupName() {
    return fGroupName;
  }

  /**
   * Delegates to the MATLAB-thread loader, so the same thread rule applies here.
   */
  public synchronized void expand() {
    this.loadChildrenMatlabThread();
  }

  // Must be called in the MATLAB thread; builds the child nodes once.
  synchronized public void loadChildrenMatlabThread() {
    assert(NativeMatlab.nativeIsMatlabThread());

    // Marked as queried even for a leaf or when children already exist.
    setQueriedChildren(true);

    if (fHasChildren && fChildrenList == null) {
      fChildrenList = new ArrayList<PropertyItemNode>();
      // Null cells returned by the expansion are skipped, so a node can have fewer children than
      // entries in the vector.
      for (PropertyCell propertyCell : (Vector<PropertyCell>) fCell.expand(fColumn)) {
        if (propertyCell != null) {
          PropertyItemNode childNode = new PropertyItemNode(fColumn + 1, propertyCell, propertyCell.hasChildren());
          fChildrenList.add(childNode);
        }
      }

      setChildren(AbstractTreeTableNode.castToAbstractTreeTableNode(fChildrenList.toArray()));
    }
  }

  /**
   * Null when there is no cell or the cell has no property editor.
   */
  public String getValueAsText() {
    if (fCell != null && fCell.getEditor() != null) {
      return fCell.getEditor().getAsText();
    }
    return null;
  }

  public boolean isEditable() {
    if (fCell != null) {
      return fCell.isEditable();
    }
    return false;
  }

  public String getName() {
    return fCell.getName();
  }

  public String toString() {
    return getName();
  }

  public String toString1() {
    StringBuilder sb = new StringBuilder();
    String lineSep = System.getProperty("line.separator");
    sb.append("PropertyItemNode: " + this.getName());
    sb.append(" (");
    sb.append("Group=" + this.getGroupName() + ",");
    sb.append("Column=" + fColumn + ",");
    sb.append("Value As Text=" + getValueAsText() + ",");
    sb.append("Editable=" + this.isEditable());
    sb.append(")" + lineSep);
    sb.append("Renderer: ");
    JComponent renderer = getRendererComponent();
    if (renderer != null) {
      sb.append(renderer.getClass().getName());
    }
    else {
      sb.append("none");
    }
    sb.append(lineSep);

    JComponent editor = getEditorComponent();
    sb.append("Editor: ");
    if (editor != null) {
      sb.append(editor.getClass().getName());
    }
    else {
      sb.append("none");
    }
    sb.append(lineSep);

    PropertyEditor peditor = fCell.getEditor();
    sb.append("Property Editor: ");
    if (peditor != null) {
      sb.append(peditor.getClass().getName());
    }
    else {
      sb.append("none");
    }
    sb.append(lineSep);

    // Only children already loaded are counted; a node never expanded reports zero even if it has
    // children.
    int total = 0;
    if (fChildrenList != null) {
      total = fChildrenList.size();
    }
    sb.append("Number of children: " + total + lineSep);

    if (total > 0) {
      // Each child appends its own full block, so the dump covers all loaded levels below this
      // node.
      for (PropertyItemNode child : fChildrenList) {
        sb.append(child.toString1());
      }
    }

    return sb.toString();
  }

}
