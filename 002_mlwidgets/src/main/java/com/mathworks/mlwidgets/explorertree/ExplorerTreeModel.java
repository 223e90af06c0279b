/*
 * Adapts an ExplorerTreeItem tree to Swing's TreeModel, forwarding child queries to the items.
 * Listeners are kept in a set and attached to the current root, and again to any root set later;
 * the event trigger is likewise handed to the root, which passes it to its subtree. The root may
 * be null until setRoot is called, which isEmpty reports.
 */
package com.mathworks.mlwidgets.explorertree;

import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ExplorerTreeModel implements TreeModel {
    private ExplorerTreeItem fRoot;
    private TreeModelEventTrigger fEventTrigger;
    /**
     * Listeners added through the model; a HashSet, so adding the same listener twice keeps it
     * once here.
     */
    private final Set<TreeModelListener> fListeners;

    public ExplorerTreeModel() {
        fRoot = null;
        fListeners = new HashSet<TreeModelListener>();
    }
    
    public ExplorerTreeModel(final ExplorerTreeItem root) {
        fRoot = root;
        fListeners = new HashSet<TreeModelListener>();
    }

    public void setEventTrigger(TreeModelEventTrigger eventTrigger) {
        fEventTrigger = eventTrigger;
        if (fRoot != null) {
            fRoot.setEventTrigger(eventTrigger);
        }
    }

    /**
     * The trigger is attached before the listeners, so each addTreeModelListener call on the root
     * also registers with that trigger; root must not be null here.
     */
    public void setRoot(final ExplorerTreeItem root) {
        fRoot = root;
        if (fEventTrigger != null) {
            fRoot.setEventTrigger(fEventTrigger);
        }
        for (TreeModelListener listener : fListeners) {
            root.addTreeModelListener(listener);
        }
    }

    @Override
    public void addTreeModelListener(final TreeModelListener listener) {
        fListeners.add(listener);
        if (fRoot != null) {
            fRoot.addTreeModelListener(listener);
        }
    }

    @Override
    public void removeTreeModelListener(final TreeModelListener listener) {
        fListeners.remove(listener);
        if (fRoot != null) {
            fRoot.removeTreeModelListener(listener);
        }
    }

    public ExplorerTreeItem getRoot() {
        return fRoot;
    }

    @Override
    public ExplorerTreeItem getChild(final Object parent, final int index) {
        return ((ExplorerTreeItem) parent).getChild(index);
    }

    @Override
    public int getIndexOfChild(final Object parent, final Object child) {
        return ((ExplorerTreeItem) parent).getIndexOfChild((ExplorerTreeItem) child);
    }

    @Override
    public int getChildCount(final Object parent) {
        return ((ExplorerTreeItem) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(final Object node) {
        // Any item with no children is shown as a leaf.
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(final TreePath treePath, final Object o) {
        // The new value o is not stored anywhere; only listeners are notified for the path.
        fireTreeNodesChanged(treePath);
    }

    /**
     * Notifies only listeners added through the model, each with a structure-changed event for the
     * path.
     */
    protected void fireTreeNodesChanged(final TreePath path) {
        final TreeModelEvent event = new TreeModelEvent(this, path);
        for (TreeModelListener listener : fListeners) {
            listener.treeStructureChanged(event);
        }
    }

    public boolean isEmpty() {
        return getRoot() == null;
    }
}
