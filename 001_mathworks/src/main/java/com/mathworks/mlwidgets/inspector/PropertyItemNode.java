/*
 * Wraps a PropertyCell as a tree-table node whose children are loaded lazily on the MATLAB thread
 * by expanding the cell, with each child node cached by property name. For every child, the parent
 * registers UDD listeners: a destroy listener that clears the cell's children and, in auto-update
 * mode, a PropertyListener on "PropertyPostSet". A PropertyListener gathers changed child nodes
 * and their new values, then a 250 ms single-shot timer, or an immediate call in testing mode,
 * hands the batch to updateProperties. Each update is written to the target when MATLAB is idle,
 * and the cells are then refreshed and the table model notified on the event thread.
 * removeListeners disposes what was registered.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A node in the tree corresponding to an Inspector-ish component.
 */
public class PropertyItemNode extends AbstractTreeTableNode {
    
    private PropertyCell fCell;
    private boolean fHasChildren;
    /**
     * Null means the children are not loaded; loadChildrenMatlabThread builds the list only while
     * it is null, and removeChildrenMatlabThread resets it to null.
     */
    private List<PropertyItemNode> fChildrenList = null;
    private int fColumn;
    private String fGroupName;
    /**
     * Created in registerPropertyListeners; registerDestroyListeners and
     * registerPropertyChangeListeners rely on it existing before they add to it.
     */
    protected Vector<UDDListener> fUDDListeners;
    /**
     * Maps each child's property name to its child node. It is filled when children load, cleared
     * on reload or removal, and used by PropertyListener to route a change event to the right
     * child.
     */
    protected final Map<String,PropertyItemNode> fPropertyHash = new HashMap<String,PropertyItemNode>();
    protected JTable view; // needed to refresh the view after a timed property change event
    /**
     * Static, so one value is shared by every node. When non-null, change events recompute all
     * cached children through getPropertyUpdateMap instead of updating only the named property.
     */
    protected static Object sSceneViewerListener;
    
    public PropertyItemNode() {
    }
    
    /**
     * Registers this node with the cell and takes over the cell's target; the cell's tree-table
     * view must be a JTable, or the cast fails.
     */
    public PropertyItemNode(int column, PropertyCell cell, boolean hasChildren) {
        super();
        fCell = cell;
        fCell.setItemNode(this);
        fHasChildren = hasChildren;
        fColumn = column;
        view = (JTable)cell.getTreeTableView();
        fTarget = cell.fTarget; 
    }   
    
    public synchronized void registerDestroyListeners(UDDObject uddObjects[]) {
        for (UDDObject uddObjectInArray : uddObjects) {
            // The same object serves as both the watched and the updated object, so its
            // destruction clears this node's cell children.
            UDDListener listener = createChildDestroyListener(this.fCell, uddObjectInArray, uddObjectInArray);
            fUDDListeners.add(listener);
        }
    }
        
    public synchronized void registerPropertyChangeListeners(UDDObject uddObjects[], Vector<UDDObject> propertyObjects ) {
        // Nothing is registered unless MATLAB is available and at least one property was found;
        // toArray allocates a larger array when more than one property is present.
        if (Matlab.isMatlabAvailable() && propertyObjects != null &&  !(propertyObjects.isEmpty())  ) {
            UDDObject[] propertiesVector = propertyObjects.toArray(new UDDObject[1]);
            
            for (UDDObject uddObj : uddObjects) {
                // One listener per UDD object, each watching the same property set; the
                // auto-update check is made per object.
                if (PropertyView.isAutoUpdate()) fUDDListeners.add(new PropertyListener(this, uddObj, propertiesVector, "PropertyPostSet"));
            }
        }
    }
    
    public synchronized void removeListeners() {
        // Clearing the static field detaches the scene viewer listener for every node, not only
        // this one.
        if (sSceneViewerListener != null) {
            sSceneViewerListener = null;
        }
        if (fUDDListeners != null) {
            // Each listener is disposed before the vector is emptied; the vector itself is kept
            // for later registrations.
            for (ListIterator it = fUDDListeners.listIterator(); it.hasNext(); ) {
                Object object = it.next();
                if (object instanceof UDDListener)
                    ((UDDListener)object).dispose();
            }
            fUDDListeners.clear();
        }
    }
    
    /**
     * Gives each cached child its new value. With one object the value is read straight from it;
     * with several, the target's multi-value object is used as is; with a null array, that
     * object's getValue is used. For example, two objects and key "Color" map the "Color" node to
     * getTarget().getMultiValue("Color").
     */
    public Map<PropertyItemNode, Object> getPropertyUpdateMap(UDDObject[] uddObjects) {
        Map<PropertyItemNode, Object> temPropertyHash = new HashMap< PropertyItemNode, Object>();
        for (String key : fPropertyHash.keySet()) {
            if (uddObjects != null) {
                if (uddObjects.length == 1) {
                    temPropertyHash.put(fPropertyHash.get(key), uddObjects[0].getPropertyValue(key));
                } else {
                    temPropertyHash.put(fPropertyHash.get(key), getTarget().getMultiValue(key));
                }
            } else {
                temPropertyHash.put(fPropertyHash.get(key), getTarget().getMultiValue(key).getValue());
            }
        }
        
        return temPropertyHash;
    }
    
    public synchronized void registerPropertyListeners(UDDObject uddObjects[], Vector<UDDObject> propertyObjects) {
        // Destroy listeners are registered for all objects even when the property list is empty;
        // change listeners are added only when it is not empty.
        if (fUDDListeners == null) fUDDListeners = new Vector<UDDListener>();
        registerDestroyListeners(uddObjects);
        registerPropertyChangeListeners(uddObjects, propertyObjects);
    }
        
    public static ChildDestroyListener createChildDestroyListener(PropertyCell ic, UDDObject destroy, UDDObject update) {
        // The event name "ObjectBeingDestroyed" ties the listener to the object's destruction.
        return new ChildDestroyListener(ic, destroy, update, "ObjectBeingDestroyed");
    }
    
    public void refresh() {}
    
    public PropertyCell getPropertyCell() {
        return fCell;
    }
    
    public JComponent getRendererComponent() {
        if (fCell != null) {
            // The component is given the property's name each time it is fetched.
            JComponent c = fCell.getRendererComponent();
            if (c != null)
                c.setName(fCell.getName());
            return c;
        } else
            return null;
    }
    
    public JComponent getEditorComponent() {
        if (fCell != null) {
            JComponent c = fCell.getEditorComponent();
            if (c != null)
                c.setName(fCell.getName());
            return c;
        } else
            return null;
    }
    
    public boolean isLeaf() {
        // Leafness comes from the constructor flag, not from whether any children actually loaded.
        return !fHasChildren;
    }
    
    void setGroupName(String groupName) {
        fGroupName = groupName;
    }
    
    String getGroupName() {
        return fGroupName;
    }
    
    /**
     * Expands this node by loading its children.
     */
    public synchronized void expand() {
        // Delegates directly, so expand carries the same MATLAB-thread requirement.
        loadChildrenMatlabThread();
    } 
    
    public static boolean isBeingDeleted(Object mlSubProperty) {
        try {
            // The value is first tested with isobject; anything but a single true yields false.
            // Only real objects reach the SceneViewerListener query, and any exception from either
            // call counts as not being deleted.
            boolean[] result = (boolean[]) Matlab.mtFeval("isobject", new Object[] {mlSubProperty}, 1);
            if (result.length != 1 || result[0] == false)
                return false;
            else {
                result = (boolean[]) Matlab.mtFeval("matlab.graphics.internal.SceneViewerListener.isBeingDeleted", 
                                                    new Object[] 
                                                        {mlSubProperty}, 
                                                                   1);
                return result[0];
            }
        } catch (Exception ex) { return false; }
    }
    
    private void addUDDListener(Object[] uddObjectNonCasted, String propertyName) {
        Vector<UDDObject> vec = new Vector<UDDObject>();
        // Invalid and non-UDD entries are dropped first; a property is collected only from objects
        // where it is found valid, and listeners are then registered on this node.
        UDDObject[] uddObjects = castObjectToUDDArray(uddObjectNonCasted);
        
        if (uddObjects != null) {
            for (int i = 0; i < uddObjects.length; i++) {
                if (uddObjects[i] != null && uddObjects[i].findProperty(propertyName).isValid())
                    vec.add(uddObjects[i].findProperty(propertyName));
            }
            registerPropertyListeners(uddObjects, vec);
        }
    }
    
    protected Object getCachedAbstractTreeTableModelFromPropName(String s) {
        return fPropertyHash.get(s);
    }
    
    protected static UDDObject[] castObjectToUDDArray(Object[] o) {
        List<UDDObject> uddList = new ArrayList<UDDObject>();
        // Keeps only valid UDDObjects and never returns null; with none it returns an empty array.
        for (Object oo : o) {
            if (oo instanceof UDDObject) {
                UDDObject uo = (UDDObject)oo;
                if (uo.isValid()) uddList.add(uo);
            }
        }
        return uddList.toArray(new UDDObject[] {});
    }
    
    protected void updateProperty_AnyThread(PropertyItemNode itemNode, final Object new_val) {
        final PropertyCell cell = itemNode.getPropertyCell();
        // A null value means no update is scheduled; otherwise the write is deferred until MATLAB
        // is idle.
        if (new_val != null) {
            Matlab.whenMatlabIdle(new Runnable() {
                public void run () { updateProperty_MATLABThread(cell, itemNode, new_val); }
            });
        }  
    }
    
    private void updateProperty_MATLABThread(final PropertyCell cell, final PropertyItemNode itemNode, final Object new_val) {
        // The value is written into the target, and then the child target re-reads its values from
        // MATLAB so expanded sub-properties reflect the change.
        if (itemNode.getTarget() != null) {
            itemNode.getTarget().setPropertyValue(itemNode, new_val);
            if (cell.getChildTarget() != null) {
                cell.getChildTarget().pullInPropertyValuesFromMatlab_MatlabThread();
            }
        }
        // The children are captured on the MATLAB thread before the event-thread handoff.
        final IPropertyTreeTableNode[] nodes = itemNode.getChildren();
        if (Matlab.isMatlabAvailable()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cell.updateComponent_EventThread();
                    for (int i = 0; nodes != null && i < nodes.length; ++i) {
                        nodes[i].getPropertyCell().updateComponent_EventThread();
                    }
                    // The table model is assumed to be an AbstractTableModel, so that a full
                    // data-changed event can repaint every row.
                    TableModel tm = view.getModel();
                    assert tm instanceof AbstractTableModel;
                    ((AbstractTableModel)tm).fireTableDataChanged();
                }
            });
        }
    }
    
    /**
     * This method removes all of this node's children and cached children.
     * This method needs to be called from the MATLAB thread
     */
    public void removeChildrenMatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();
        // The node is marked as queried even when it has no loaded children; the name map is
        // cleared in every case.
        setQueriedChildren(true);
        fPropertyHash.clear();
        if (fHasChildren && fChildrenList != null) {
            fChildrenList.clear();
            fChildrenList = null;
            setChildren(null);
        }
    }
    
    /**
     * This method populates the child and children information of
     * this node by traversing the MATLAB structure corresponding to
     * this node.  This method must be called from the MATLAB thread.
     */
    public synchronized void loadChildrenMatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();
        
        // indicate that children information has been queried
        setQueriedChildren(true);
        
        // Only the first load does any work; calling again without removeChildrenMatlabThread
        // keeps the existing children.
        if (fHasChildren && fChildrenList == null) {
            fPropertyHash.clear();
            fChildrenList = new ArrayList<>();
            // retrieve the child cells expanded from this cell
            Vector childrenCells = fCell.expand(fColumn);
            // create nodes for each child cell
            for (Object o : childrenCells) {
                // Null cells are skipped. Each child sits one column to the right of this node.
                PropertyCell cell = (PropertyCell)o;
                if (cell!= null) {
                    // add a new PropertyItemNode wrapper
                    PropertyItemNode itemNode = new PropertyItemNode(fColumn+1, cell, cell.hasChildren());
                    // Two children with the same name both stay in the list, but the name map
                    // keeps only the later one.
                    fPropertyHash.put(cell.getName(), itemNode);
                    fChildrenList.add(itemNode);
                    // The listener is attached to this parent node for every object of the child's
                    // target, so events are resolved through this node's name map.
                    addUDDListener(cell.fTarget.getObjects(), cell.getName());
                }
            }
            setChildren(castToAbstractTreeTableNode(fChildrenList.toArray()));
        }
    }
    
    public String getName() {
        return fCell.getName();
    }

    public String toString() {
        return getName();
    }
    
    public static void setSceneViewerListener(Object sceneViewerListener) {
        sSceneViewerListener = sceneViewerListener;
    }
    
    public static class ChildDestroyListener extends UDDListener {
        
        protected PropertyCell iPropertyCell;
        
        protected ChildDestroyListener(PropertyCell ic, UDDObject children, UDDObject parent, String propertyName) {
            super(children, parent, propertyName);
            iPropertyCell = ic;
        }
        
        public void execute(UDDObject source, UDDObject destroyed) {
            // Destroying the watched object clears every child of the cell.
            iPropertyCell.removeAllChildren();
        }
    }
    
    
    /**
     * Parallel arrays: value i goes to node i, so propertyValues must be at least as long as
     * propertyItemNodes.
     */
    public void updateProperties(PropertyItemNode[] propertyItemNodes, Object[] propertyValues) {
        for (int i = 0; i < propertyItemNodes.length ; i++) {
            this.updateProperty_AnyThread(propertyItemNodes[i], propertyValues[i]); 
        }
    }
    
    public static class PropertyListener extends UDDListener {
        /**
         * A 250 ms single-shot coalescing timer, so events arriving within one window are flushed
         * as a single batch.
         */
        Timer fTimer;
        
        /**
         * Reset to false whenever the timer is started.
         */
        private boolean fDoIgnoreEvents = false;
        
        protected Vector<PropertyItemNode> fUpdateNodes = new Vector<>();
        private Map<PropertyItemNode, Object> fNewPropertyValueHash = new HashMap<>();
        
        public void setDoIgnoreEvents(boolean value) {
            fDoIgnoreEvents = value;
        }
        
        public boolean getDoIgnoreEvents() {
            return fDoIgnoreEvents;
        }
        
        protected void timerCallback() {
            // Snapshots the queued nodes and values under the lock, passes them to the parent's
            // updateProperties, then clears both; updateProperties only schedules work, so the
            // lock is held briefly.
            synchronized(fUpdateNodes) {
                Enumeration<PropertyItemNode> e = fUpdateNodes.elements();
                List<PropertyItemNode> old_nodes = new ArrayList<>();
                List<Object> new_values = new ArrayList<>();
                
                while(e.hasMoreElements()) {
                    PropertyItemNode p = e.nextElement();
                    old_nodes.add(p);
                    new_values.add(fNewPropertyValueHash.get(p));
                } 
                
                if (!old_nodes.isEmpty()) fPropertyItemNode.updateProperties(old_nodes.toArray(new PropertyItemNode[1]), new_values.toArray(new Object[1]));
                
                fUpdateNodes.clear();
                fNewPropertyValueHash.clear();
            }
        }
        
        protected PropertyItemNode fPropertyItemNode;
        
        public PropertyListener(PropertyItemNode propertyItemNode, UDDObject uddObject, UDDObject[] newObjects,  String propertyName) {
            super(uddObject, newObjects, propertyName);
            fPropertyItemNode = propertyItemNode;
            fTimer = new Timer(250, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    timerCallback();
                }
            });
            fTimer.setCoalesce(true);
            fTimer.setRepeats(false);        
        }
        
        public void execute(UDDObject source, UDDObject newEvents) {
            // Events are dropped entirely while auto-update is off.
            if (!PropertyView.isAutoUpdate()) return; // check to see if we are out of autoupdate mode
            if (source != null) {
                Object o = newEvents.getPropertyValue("AffectedObject");
                
                // This path skips objects being deleted and replaces any pending batch with values
                // for every cached child. An invalid affected object gives an empty array, whose
                // length is neither 0-null nor 1, so the multi-value branch of
                // getPropertyUpdateMap is taken.
                if (sSceneViewerListener != null) {
                    if (isBeingDeleted(o)) return;
                    
                    UDDObject[] newObjects = PropertyItemNode.castObjectToUDDArray(new Object[] {o});            
                    
                    Map<PropertyItemNode, Object> updateMap = fPropertyItemNode.getPropertyUpdateMap(newObjects);
                    
                    synchronized(fUpdateNodes) {
                        fNewPropertyValueHash.clear();
                        fNewPropertyValueHash.putAll(updateMap);
                        fUpdateNodes.clear();
                        fUpdateNodes.addAll(updateMap.keySet());
                    }
                    
                } else {
                    // This path updates only the property named by the event source. A null value
                    // stops here, and a node can be queued twice, in which case both entries use
                    // the latest value.
                    Object new_val = null;
                    String propName = (String)source.getPropertyValue("Name");
                    if (o instanceof UDDObject)
                        new_val = ((UDDObject)o).getPropertyValue(propName);
                    
                    if (new_val == null) return;
                    Object odd = fPropertyItemNode.getCachedAbstractTreeTableModelFromPropName(propName);
                    if (odd instanceof PropertyItemNode) {
                        PropertyItemNode p = (PropertyItemNode)odd;
                        synchronized(fUpdateNodes) {
                            fUpdateNodes.add(p);
                            fNewPropertyValueHash.put(p, new_val);
                        }
                    }
                }
                
                // Testing mode flushes at once; otherwise the first event starts the 250 ms
                // countdown and later events join that batch.
                if (PropertyRootNode.isTestingMode()) {
                    timerCallback();
                } else if (!fTimer.isRunning()) {
                    fTimer.start();
                    this.setDoIgnoreEvents(false);
                }
            }
        }
    }
}
