/*
 * Keeps a set of Swing TreeModelListeners and tells them when explorer tree items are inserted,
 * removed, changed or restructured. Each fire method builds one TreeModelEvent with this object as
 * source and a path from ExplorerTreeUtils.getPath, then delivers it to every listener in a
 * snapshot of the set. The set is guarded by its own lock, so listeners can be added or removed
 * from any thread.
 */
package com.mathworks.mlwidgets.explorertree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class TreeModelEventTrigger {

    /**
     * Because this is a HashSet, a listener added twice is stored once and notified once, and the
     * notification order is not defined.
     */
    private final Set<TreeModelListener> fListeners = new HashSet<TreeModelListener>();

    TreeModelEventTrigger() {}

    void addTreeModelListener(TreeModelListener listener) {
        synchronized (fListeners) {
            fListeners.add(listener);
        }
    }

    void removeTreeModelListener(TreeModelListener listener) {
        synchronized (fListeners) {
            fListeners.remove(listener);
        }
    }

    /**
     * A copy is taken under the lock so that delivery runs outside it, and a listener that adds or
     * removes listeners during a callback does not disturb the loop.
     */
    List<TreeModelListener> getListeners() {
        synchronized (fListeners) {
            return new Vector<TreeModelListener>(fListeners);
        }
    }

    void fireChildAdded(final ExplorerTreeItem parent,
                        final ExplorerTreeItem child,
                        final int index) {

        // The event path is the parent's path, with the single index and child wrapped in
        // one-element arrays, as Swing events give child positions relative to that parent.
        final TreeModelEvent event = new TreeModelEvent(this,
                ExplorerTreeUtils.getPath(parent),
                new int[] {index},
                new Object[] { child });

        for (TreeModelListener listener : getListeners()) {
            listener.treeNodesInserted(event);
        }
    }

    void fireChildrenAdded(final ExplorerTreeItem parent,
                           final ExplorerTreeItem [] children,
                           final int [] indices) {

        // Indices and children are paired by position, so callers pass arrays of equal length in
        // matching order.
        final TreeModelEvent event = new TreeModelEvent(this,
                ExplorerTreeUtils.getPath(parent),
                indices,
                children);

        for (TreeModelListener listener : getListeners()) {
            listener.treeNodesInserted(event);
        }
    }

    void fireChildRemoved(final ExplorerTreeItem parent,
                          final ExplorerTreeItem child,
                          final int index) {

        // For a removal, the index is the child's position before it was removed.
        final TreeModelEvent event = new TreeModelEvent(this,
                ExplorerTreeUtils.getPath(parent),
                new int[] {index},
                new Object[] { child });

        for (TreeModelListener listener : getListeners()) {
            listener.treeNodesRemoved(event);
        }
    }

    void fireChildrenRemoved(final ExplorerTreeItem parent,
                             final ExplorerTreeItem [] children,
                             final int [] indices) {

        final TreeModelEvent event = new TreeModelEvent(this,
                ExplorerTreeUtils.getPath(parent),
                indices,
                children);

        for (TreeModelListener listener : getListeners()) {
            listener.treeNodesRemoved(event);
        }
    }

    void fireStructureChanged(final ExplorerTreeItem subTreeRoot) {

        // Only a path is given, with no children, which tells listeners that everything below
        // subTreeRoot may have changed.
        final TreeModelEvent event = new TreeModelEvent(this, ExplorerTreeUtils.getPath(subTreeRoot));

        for (TreeModelListener listener : getListeners()) {
            listener.treeStructureChanged(event);
        }
    }

    void fireUpdate(final ExplorerTreeItem subTreeRoot) {

        // Reported as a change to subTreeRoot within its parent, using the parent's path and the
        // item's index there. The parent is dereferenced, so the item must have one.
        final TreeModelEvent event =
            new TreeModelEvent(this,
                    ExplorerTreeUtils.getPath(subTreeRoot.getParent()),
                    new int[] { subTreeRoot.getParent().getIndexOfChild(subTreeRoot) },
                    new Object[] {subTreeRoot });

        for (TreeModelListener listener : getListeners()) {
            listener.treeNodesChanged(event);
        }
    }
}
