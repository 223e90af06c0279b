/*
 * A node of the explorer tree that keeps its own child list, each child's position and parent
 * link, and forwards changes to a TreeModelEventTrigger. The trigger is looked up on the item or
 * its nearest ancestor that has one; without any, changes are made silently. Listeners added to an
 * item are stored and also passed to the reachable trigger, and when a trigger is set later they
 * are replayed across the subtree. Appearance, deletion and editing are delegated to an
 * ExplorerTreeItemManager.
 */
package com.mathworks.mlwidgets.explorertree;

import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.Visitor;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.TreeModelListener;

public class ExplorerTreeItem {
    /**
     * Listeners registered on this item; kept so they can be given to a trigger set later through
     * installListeners.
     */
    private final List<TreeModelListener> fListeners;
    private final ExplorerTreeItemManager fManager;
    private ExplorerTreeItem fParent;
    /**
     * Position in the parent's child list, or -1 once detached; getIndexOfChild reads this instead
     * of searching, so every add and remove must keep it in step with fChildren.
     */
    private int fChildIndex;
    private final List<ExplorerTreeItem> fChildren;
    private final List<Runnable> fDestructors;
    /**
     * Null unless set directly; getEventTrigger then walks up the parents.
     */
    private TreeModelEventTrigger fEventTrigger;

    public ExplorerTreeItem(final ExplorerTreeItem parent, final String label, final Icon icon) {
        this(parent, new ExplorerTreeItemAppearance(label, icon));
    }

    public ExplorerTreeItem(final ExplorerTreeItem parent, final String label, final String toolTip, final Icon icon) {
        this(parent, new ExplorerTreeItemAppearance(label, toolTip, icon));
    }
    
    public ExplorerTreeItem(final ExplorerTreeItem parent, final ExplorerTreeItemAppearance appearance) {
        this(parent, new DefaultExplorerTreeItemManager(appearance));
    }

    public ExplorerTreeItem(final ExplorerTreeItem parent, final ExplorerTreeItemAppearance defaultAppearance,
                            final Map<ExplorerTreeItemState, ExplorerTreeItemAppearance> appearances) {
        this(parent, new DefaultExplorerTreeItemManager(defaultAppearance, appearances));
    }

    public ExplorerTreeItem(ExplorerTreeItem parent, ExplorerTreeItemManager manager) {
        fManager = manager;
        fParent = parent;
        fChildren = new Vector<ExplorerTreeItem>();
        fListeners = new LinkedList<TreeModelListener>();
        fDestructors = new LinkedList<Runnable>();

        // Attaching to the parent comes last, after the fields are set, since addChild writes this
        // item's parent link and index and may fire an added event.
        if (parent != null) {
            parent.addChild(this);
        }
    }

    public void addDestructor(final Runnable destructor) {
        fDestructors.add(destructor);
    }

    /**
     * Final so subclasses cannot skip the destructors; runs them in order and clears them, so a
     * second call does nothing unless more were added.
     */
    public final void destroy() {
        for (Runnable destructor : fDestructors) {
            destructor.run();
        }
        fDestructors.clear();
    }

    public void addTreeModelListener(final TreeModelListener listener) {
        synchronized (fListeners) {
            fListeners.add(listener);
        }
        // If no trigger is reachable yet, the listener is only stored and is installed when
        // setEventTrigger is called on this item or an ancestor.
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.addTreeModelListener(listener);
        }
    }

    public void removeTreeModelListener(final TreeModelListener listener) {
        synchronized (fListeners) {
            fListeners.remove(listener);
        }
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.removeTreeModelListener(listener);
        }
    }
    
    public ExplorerTreeItemAppearance getAppearance(final ExplorerTreeItemContext context,
                                                    final ExplorerTreeItemState state) {
        return fManager.getAppearance(context, this, state);
    }

    public String getDefaultLabel() {
        // Passes a null context, so the manager must accept one; equals and hashCode both rely on
        // this label.
        return fManager.getAppearance(null, this, ExplorerTreeItemState.DEFAULT).getLabel();
    }

    public boolean canDelete(final ExplorerTreeItemContext context) {
        return fManager.canDelete(context, this);
    }
    
    public boolean isEditable(final ExplorerTreeItemContext context) {
        return fManager.isEditable(context, this);
    }

    public boolean edit(final ExplorerTreeItemContext context, final String newName) {
        return fManager.edit(context, this, newName);
    }
    
    public ExplorerTreeItemManager getManager() {
        return fManager;
    }

    public int getChildCount() {
        synchronized (fChildren) {
            return fChildren.size();
        }
    }

    public ExplorerTreeItem getChild(final int index) {
        synchronized (fChildren) {
            return fChildren.get(index);
        }
    }

    /**
     * Reads the index cached in the child rather than searching fChildren; a detached child gives
     * -1.
     */
    public int getIndexOfChild(final ExplorerTreeItem child) {
        synchronized (fChildren) {
            return child.getChildIndex();
        }
    }

    public ExplorerTreeItem getParent() {
        return fParent;
    }

    /**
     * Detaches every current child (parent null, index -1) before adding the new ones at positions
     * 0, 1 and so on; listeners get one structure-changed event rather than add and remove events.
     */
    public void setChildren(final ExplorerTreeItem... children) {
        synchronized (fChildren) {
            for (ExplorerTreeItem child : fChildren) {
                child.fParent = null;
                child.setChildIndex(-1);
            }
            fChildren.clear();
            for (ExplorerTreeItem child : children) {
                fChildren.add(child);
                child.setChildIndex(fChildren.size() - 1);
                child.fParent = this;
            }
        }
        fireStructureChanged();
    }

    /**
     * Each child is appended and given the then last index: with two existing children, adding X
     * and Y gives indices 2 and 3, reported in one children-added event fired outside the lock.
     */
    public void addChildren(final ExplorerTreeItem... children) {
        final int[] indices;
        synchronized (fChildren) {
            for (ExplorerTreeItem child : children) {
                fChildren.add(child);
                child.setChildIndex(fChildren.size() - 1);
                child.fParent = this;
            }
            indices = new int[children.length];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = getIndexOfChild(children[i]);
            }
        }
        fireChildrenAdded(children, indices);
    }

    public void addChild(final ExplorerTreeItem child) {
        synchronized (fChildren) {
            fChildren.add(child);
            child.fParent = this;
            child.setChildIndex(fChildren.size() - 1);
        }
        fireChildAdded(child, fChildren.size() - 1);
    }

    public void removeChild(final ExplorerTreeItem child) {
        final int index;
        synchronized (fChildren) {
            index = getIndexOfChild(child);
            // Shifts later children down before removing, while index still names this child: with
            // A, B, C at 0, 1, 2, removing B sets C to 1, and the event carries B's old index 1.
            adjustSubsequentChildIndices(index, -1);
            fChildren.remove(child);
            child.fParent = null;
            child.setChildIndex(-1);
        }
        fireChildRemoved(child, index);
    }

    private void adjustSubsequentChildIndices(final int index, final int offset) {
        synchronized (fChildren) {
            for (int i = index + 1; i < fChildren.size(); i++) {
                final ExplorerTreeItem subsequentChild =  fChildren.get(i);
                subsequentChild.setChildIndex(subsequentChild.getChildIndex() + offset);
            }
        }
    }

    public void removeChildren(final ExplorerTreeItem... children) {
        final int[] indices;
        synchronized (fChildren) {
            indices = new int[children.length];
            // All indices are captured before any removal so the event reports positions as they
            // were before the call.
            for (int i = 0; i < indices.length; i++) {
                indices[i] = getIndexOfChild(children[i]);
            }
            for (ExplorerTreeItem child : children) {
                adjustSubsequentChildIndices(child.getChildIndex(), -1);
                fChildren.remove(child);
                child.fParent = null;
                child.setChildIndex(-1);
            }
        }
        fireChildrenRemoved(children, indices);
    }

    public void removeAllChildren() {
        removeChildren(fChildren.toArray(new ExplorerTreeItem[fChildren.size()]));
    }

    @Override
    public boolean equals(final Object object) {
        // Items are equal when their default labels match and their parents are equal in turn, up
        // the chain; two parentless items with the same label are equal.
        final ExplorerTreeItem that = (ExplorerTreeItem) object;
        if (!getDefaultLabel().equals(that.getDefaultLabel())) {
            return false;
        }
        if ((getParent() == null) ^ (that.getParent() == null)) {
            return false;
        }
        if (getParent() == null) {
            return true;
        }
        return getParent().equals(that.getParent());
    }

    @Override
    public int hashCode() {
        // Uses only the default label, which equal items share, so it stays consistent with
        // equals.
        return (getDefaultLabel() == null ? 0 : getDefaultLabel().hashCode());
    }

    void setChildIndex(final int index) {
        fChildIndex = index;
    }

    int getChildIndex() {
        return fChildIndex;
    }

    void setEventTrigger(final TreeModelEventTrigger eventTrigger) {
        fEventTrigger = eventTrigger;
        // Setting a trigger replays the stored listeners of each item the subtree visit reaches
        // onto that trigger; setting null only clears the field.
        if (fEventTrigger != null) {
            TreeUtils.visit(ExplorerTreeUtils.toSubtree(this), new Visitor<ExplorerTreeItem>() {
                public void visit(ExplorerTreeItem visited) {
                    visited.installListeners();
                }
            });
        }
    }

    private void installListeners() {
        final List<TreeModelListener> listeners;
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            synchronized (fListeners) {
                // Copied under the lock so the trigger is called without holding fListeners.
                listeners = new Vector<TreeModelListener>(fListeners);
            }
            for (TreeModelListener listener : listeners) {
                eventTrigger.addTreeModelListener(listener);
            }

        }
    }

    /**
     * Nearest trigger on this item or its ancestors; null if none, in which case every fire method
     * and update do nothing.
     */
    private TreeModelEventTrigger getEventTrigger() {
        if (fEventTrigger != null) {
            return fEventTrigger;
        } else {
            if (getParent() != null) {
                return getParent().getEventTrigger();
            }
            return null;
        }
    }

    private void fireChildAdded(final ExplorerTreeItem child, final int index) {
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.fireChildAdded(this, child, index);
        }
    }

    private void fireChildrenAdded(final ExplorerTreeItem[] children, final int[] indices) {
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.fireChildrenAdded(this, children, indices);
        }
    }

    private void fireChildRemoved(final ExplorerTreeItem child, final int index) {
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.fireChildRemoved(this, child, index);
        }
    }

    private void fireChildrenRemoved(final ExplorerTreeItem[] children, final int[] indices) {
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.fireChildrenRemoved(this, children, indices);
        }
    }

    private void fireStructureChanged() {
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.fireStructureChanged(this);
        }
    }

    public void update() {
        final TreeModelEventTrigger eventTrigger = getEventTrigger();
        if (eventTrigger != null) {
            eventTrigger.fireUpdate(this);
        }
    }

    /**
     * Reported as a structure change of this item, the same event setChildren fires.
     */
    public void updateChildren() {
        fireStructureChanged();
    }
}
