/*
 * Adapts the inspector's property nodes to a two-column tree-table model: column 0 shows each
 * node's name and column 1 holds the node itself. The root is rebuilt on the MATLAB thread
 * whenever the inspected objects change, while child queries come from the Swing event thread.
 * Children that are not loaded yet are fetched on the MATLAB thread. Registered
 * TreeTableModelUpdateListeners are then notified on the event thread so the view can query again.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.AbstractTreeTableModel;
import com.mathworks.mwswing.TreeTableModel;
import com.mathworks.services.ObjectRegistry;

import java.util.EventListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * The model contains the data used by the PropertyTreeTable
 */
public final class PropertyTreeTableModel extends AbstractTreeTableModel
    implements TreeTableModel {

    /**
     * Column names and column classes are parallel arrays indexed by column number, and the column
     * count is taken from cNames.
     */
    private static String cNames[] = { "Property", "Value" }; //$NON-NLS-1$ //$NON-NLS-2$
    private static Class cTypes[] = { TreeTableModel.class,
        IPropertyTreeTableNode.class };

    private IPropertyTreeTableNode fRootNode;
    private PropertyTarget fTarget;
    private JTable fView;
    private ObjectRegistry fRegistry;
    private EventListenerList fListenerList = new EventListenerList();

    /**
     * The root stays null until setObjects first runs, so targetHasPropertyGroups returns false
     * and refreshValues does nothing before then.
     */
    public PropertyTreeTableModel(ObjectRegistry registry) {
        super(null);
        fRegistry = registry;
        assert (fRegistry != null);
    }

    public void addInspectorUpdateListener(TreeTableModelUpdateListener l) {
        fListenerList.add(TreeTableModelUpdateListener.class, l);
    }

    /**
     * Callable from any thread: the notification is posted to the event thread, where
     * treeTableUpdated is called on each registered listener.
     */
    public void fireTreeTableUpdateEvent() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (PropertyView.DEBUG) {
                    System.out.println("PropertyTreeTableModel: " //$NON-NLS-1$
                            + "fireTreeTableUpdateEvent: " //$NON-NLS-1$
                            + PropertyView.debugGetSeconds());
                }
                EventListener[] listeners = fListenerList
                        .getListeners(TreeTableModelUpdateListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    ((TreeTableModelUpdateListener) listeners[i])
                            .treeTableUpdated();
                }
            }
        });
    }

    private ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * The cast holds because setObjects_MatlabThread is the only place that assigns the root,
     * always with a PropertyRootNode.
     */
    boolean targetHasPropertyGroups() {
        if (fRootNode != null) {
            return ((PropertyRootNode) fRootNode).targetHasPropertyGroups();
        }
        return false;
    }

    void setObjects_MatlabThread(JTable view, Object[] objArray) {
        assert (NativeMatlab.nativeIsMatlabThread());

        fView = view;
        final PropertyTreeTableModel treeModel = this;

        if (PropertyView.DEBUG) {
            System.out.println("PropertyTreeTableModel: " + //$NON-NLS-1$
                    "setObjects_MatlabThread: " //$NON-NLS-1$
                    + PropertyView.debugGetSeconds());
        }
        // Every call replaces the root with a newly built tree. No nodes are reused, and the old
        // root's listeners are disposed first.
        if (fRootNode instanceof PropertyRootNode) {
            ((PropertyRootNode) fRootNode).removeListeners();
        }
        fRootNode = new PropertyRootNode(treeModel, view, getRegistry(),
                objArray);
        treeModel.setRoot(fRootNode);
    }

    /**
     * Runs at once on the MATLAB thread. From any other thread the rebuild is queued, so the old
     * root may still be in place when this returns.
     */
    void setObjects_AnyThread(final JTable view, final Object[] objArray) {
        if (NativeMatlab.nativeIsMatlabThread()) {
            setObjects_MatlabThread(view, objArray);
        } else {
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    setObjects_MatlabThread(view, objArray);
                }
            });
        }
    }

    void refreshValues_MatlabThread() {
        if (fRootNode != null) {
            fRootNode.refreshChildren_MatlabThread();
        }
    }

    /**
     * A node whose children are not loaded yet counts as zero children, and getChild returns null
     * for it, until the lazy load finishes.
     */
    public int getChildCount(Object node) {
        Object[] children = getChildren(node);
        return (children == null) ? 0 : children.length;
    }

    public Object getChild(Object node, int i) {
        Object[] children = getChildren(node);
        // i must be below the current child count or the array access throws.
        if (children != null)
            return children[i];
        else
            return null;
    }

    /**
     * Must run on the event thread. A node that has not queried its children returns null at once
     * and has loadChildrenMatlabThread scheduled on the MATLAB thread, followed by an update event
     * so listeners can query again. Objects that are not IPropertyTreeTableNode also give null.
     */
    private Object[] getChildren(Object node) {
        Object[] result = null;
        assert SwingUtilities.isEventDispatchThread();
        if (node instanceof IPropertyTreeTableNode) {
            final IPropertyTreeTableNode n = (IPropertyTreeTableNode) node;
            if (n.hasQueriedChildren()) {
                result = n.getChildren();
            } else {
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        n.loadChildrenMatlabThread();
                        fireTreeTableUpdateEvent();
                    }
                });
            }
        }
        return result;
    }

    /**
     * Assumes node is an IPropertyTreeTableNode; any other object fails the cast.
     */
    public boolean isLeaf(Object node) {
        return ((IPropertyTreeTableNode) node).isLeaf();
    }

    public int getColumnCount() {
        return cNames.length;
    }

    public String getColumnName(int column) {
        return cNames[column];
    }

    public Class getColumnClass(int column) {
        return cTypes[column];
    }

    /**
     * Column 1 returns the node itself, matching the IPropertyTreeTableNode class declared for
     * that column in cTypes.
     */
    public Object getValueAt(Object node, int col) {
        if (col == 0) {
            return ((IPropertyTreeTableNode) node).getName();
        } else {
            return node;
        }
    }
}
