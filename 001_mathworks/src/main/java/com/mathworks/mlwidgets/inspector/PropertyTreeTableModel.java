/*
 * Swing tree-table model for the inspector, with a property-name column and a value column, over a
 * tree rooted at a PropertyRootNode. setObjects_MatlabThread replaces the root on the MATLAB
 * thread after detaching the old root's listeners. Child queries come from the event thread. A
 * node whose children are not loaded yet reports none and schedules loading on MATLAB idle, after
 * which registered TreeTableModelUpdateListeners are notified on the event thread.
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

public final class PropertyTreeTableModel extends AbstractTreeTableModel implements TreeTableModel {

    /**
     * Indexed by column number. The value column's class is the node type, matching getValueAt,
     * which returns the node itself for column 1.
     */
    private static String cNames[] = { "Property", "Value" };
    private static Class cTypes[] = { TreeTableModel.class, IPropertyTreeTableNode.class };
    private IPropertyTreeTableNode fRootNode;
    private PropertyTarget fTarget;
    private JTable fView;
    private ObjectRegistry fRegistry;
    private EventListenerList fListenerList = new EventListenerList();

    public PropertyTreeTableModel(ObjectRegistry registry) {
        // Starts with no root; setObjects_MatlabThread supplies it later.
        super(null);
        fRegistry = registry;
        assert (fRegistry != null);
    }

    /**
     * Delegates only when a PropertyRootNode is installed; otherwise this does nothing.
     */
    void doRefresh() {
        if (fRootNode instanceof PropertyRootNode) {
            ((PropertyRootNode)fRootNode).refresh();
        }
    }

    void removeListeners() {
        if (fRootNode instanceof PropertyRootNode) {
            ((PropertyRootNode)fRootNode).removeListeners();
        }
    }

    String getRenderedTextForTesting(String aFieldName) {
        if (fRootNode instanceof PropertyRootNode) {
            return ((PropertyRootNode)fRootNode).getRenderedTextForTesting(aFieldName);
        } else {
            return null;
        }
    }

    public void addInspectorUpdateListener(TreeTableModelUpdateListener listener) {
        fListenerList.add(TreeTableModelUpdateListener.class, listener);
    }

    /**
     * Posts delivery to the event thread, so this can be called from the MATLAB thread. The
     * listener array is read when the runnable runs, not when it is posted.
     */
    public void fireTreeTableUpdateEvent() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (PropertyView.DEBUG) {
                    System.out.println("PropertyTreeTableModel: fireTreeTableUpdateEvent: "
                                       + PropertyView.debugGetSeconds());
                }
                EventListener[] listeners = fListenerList.getListeners(TreeTableModelUpdateListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    ((TreeTableModelUpdateListener)listeners[i]).treeTableUpdated();
                }
            }
        }
                                   );
    }

    private ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Casts without a check, relying on the fact that fRootNode is only ever assigned a
     * PropertyRootNode in this class.
     */
    boolean targetHasPropertyGroups() {
        if (fRootNode != null) {
            return ((PropertyRootNode)fRootNode).targetHasPropertyGroups();
        }

        return false;
    }

    void setObjects_MatlabThread(final JTable view, final Object[] objects) {
        assert (NativeMatlab.nativeIsMatlabThread());

        fView = view;

        final PropertyTreeTableModel self = this;

        if (PropertyView.DEBUG) {
            System.out.println("PropertyTreeTableModel: setObjects_MatlabThread: "
                               + PropertyView.debugGetSeconds());
        }

        // The old root's listeners and pending refresh are shut down before the new root is built.
        removeListeners();

        fRootNode = new PropertyRootNode(this, view, getRegistry(), objects);
        self.setRoot(fRootNode);
    }

    /**
     * Runs immediately on the MATLAB thread, otherwise queues the same work for when MATLAB is
     * idle.
     */
    void setObjects_AnyThread(final JTable view, final Object[] objects) {
        if (NativeMatlab.nativeIsMatlabThread()) {
            setObjects_MatlabThread(view, objects);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {

                public void run() {
                    setObjects_MatlabThread(view, objects);
                }
            }
                                 );
        }
    }

    void refreshValues_MatlabThread() {
        if (fRootNode != null) {
            fRootNode.refreshChildren_MatlabThread();
        }
    }

    public int getChildCount(Object node) {
        Object[] children = getChildren(node);
        return (children == null) ? 0 : children.length;
    }

    /**
     * If the node's children are not loaded yet, this returns null instead of indexing.
     */
    public Object getChild(Object node, int index) {
        Object[] children = getChildren(node);
        return (children != null) ? children[index] : null;
    }

    /**
     * Must run on the event thread. If a node's children have not been queried, it returns null,
     * so getChildCount reports 0, and queues the load on MATLAB. For example, expanding a nested
     * property first shows nothing; after the load, listeners get treeTableUpdated and the next
     * query returns the loaded children.
     */
    private Object[] getChildren(Object node) {
        Object[] children = null;

        assert SwingUtilities.isEventDispatchThread();

        if (node instanceof IPropertyTreeTableNode) {
            final IPropertyTreeTableNode theNode = (IPropertyTreeTableNode)node;
            if (!theNode.hasQueriedChildren()) {
                Matlab.whenMatlabIdle(new Runnable() {

                    public void run() {
                        theNode.loadChildrenMatlabThread();
                        fireTreeTableUpdateEvent();
                    }
                }
                                     );
            } else {
                children = theNode.getChildren();
            }
        }

        return (children);
    }

    public boolean isLeaf(Object node) {
        return (((IPropertyTreeTableNode)node).isLeaf());
    }

    public int getColumnCount() {
        return (cNames.length);
    }

    public String getColumnName(int column) {
        return (cNames[column]);
    }

    public Class getColumnClass(int column) {
        return (cTypes[column]);
    }

    /**
     * Column 0 shows the node's name. Column 1 returns the node itself, so the renderer and editor
     * for IPropertyTreeTableNode draw the value.
     */
    public Object getValueAt(Object node, int column) {
        return (column == 0) ? ((IPropertyTreeTableNode)node).getName() : node; // push rendering to nodes
    }
}
