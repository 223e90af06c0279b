// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/** A tree-table model with a root that may be replaced; its tree listeners hear of a new root. */
public abstract class AbstractTreeTableModel implements TreeTableModel {
    private Object fRoot;
    private final java.util.List<TreeModelListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<TreeModelListener>();

    public AbstractTreeTableModel(Object root) {
        fRoot = root;
    }

    public Object getRoot() {
        return fRoot;
    }

    public void setRoot(Object root) {
        fRoot = root;
        TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
        for (TreeModelListener l : fListeners) l.treeStructureChanged(e);
    }

    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++)
            if (getChild(parent, i) == child) return i;
        return -1;
    }

    public void valueForPathChanged(javax.swing.tree.TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) { fListeners.add(l); }
    public void removeTreeModelListener(TreeModelListener l) { fListeners.remove(l); }
}
