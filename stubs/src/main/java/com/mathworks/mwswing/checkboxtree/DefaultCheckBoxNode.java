// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.checkboxtree): a tree of check boxes, written from its callers.
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node with a check box. */
public class DefaultCheckBoxNode extends DefaultMutableTreeNode {
    private SelectionState fState;

    public DefaultCheckBoxNode(Object userObject) { this(userObject, false); }

    public DefaultCheckBoxNode(Object userObject, boolean selected) {
        super(userObject);
        fState = selected ? SelectionState.SELECTED : SelectionState.NOT_SELECTED;
    }

    public SelectionState getSelectionState() { return fState; }
    public void setSelectionState(SelectionState state) { fState = state; }
    public boolean isSelected() { return fState == SelectionState.SELECTED; }
}
