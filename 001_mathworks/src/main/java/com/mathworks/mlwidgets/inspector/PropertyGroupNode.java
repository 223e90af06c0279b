/*
 * Acts as a non-leaf tree-table node that carries only a group name and collects children in a
 * vector; it returns null for its expanded children, cell and both components, so callers must
 * handle those nulls for group rows.
 */
package com.mathworks.mlwidgets.inspector;

import java.util.Vector;

import javax.swing.JComponent;

class PropertyGroupNode extends AbstractTreeTableNode {
    
    private String fName;
    private Vector fChildren = new java.util.Vector();
    
    public PropertyGroupNode(String name) {
        super();
        fName = name;
    }
    
    public void addChild(Object child) {
        fChildren.add(child);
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
    
    public String getName() { return fName; }
}
