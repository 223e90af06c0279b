/*
 * Builds and maintains the top level of the inspector's property tree for a set of selected
 * objects. The constructor builds one child node per property on the MATLAB thread, groups them
 * when MATLAB returns a grouping map, and then registers property listeners on the objects. Calls
 * to refresh() are debounced through a single-shot Swing timer, which waits for MATLAB to be idle
 * and then calls doRefresh. doRefresh either rebuilds the list, when some objects have become
 * invalid, or pushes current values into the existing nodes. updateProperties writes values on the
 * MATLAB thread and then repaints cells and fires table events on the event thread, while
 * DestroyListener prunes destroyed objects from the shared ObjectRegistry selection.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.services.ObjectRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * This represents the root node of the property tree. The root node is not
 * itself a property.
 */
public final class PropertyRootNode extends PropertyItemNode {

    public static final int NO_ITEM = -1;

    /**
     * Top-level children in display order, holding both property item nodes and the group nodes
     * that getGroupNode appends. It is cleared and refilled on every rebuild, then handed to
     * setChildren as an array.
     */
    private final Vector fChildrenList = new Vector();
    private ObjectRegistry fRegistry;
    private boolean fTargetHasPropertyGroups = false;

    /**
     * Non-repeating, coalescing timer that holds back doRefresh after refresh() requests. It is
     * created only after the first build, so it is still null while the constructor builds the
     * list.
     */
    private Timer fRefreshTimer;
    /**
     * Static, so it is shared by every root node. When true, refresh() runs doRefresh
     * synchronously on the calling thread instead of going through the timer.
     */
    private static boolean sTestingMode = false;
    /**
     * Delay in milliseconds between a refresh request and the idle-queued refresh.
     */
    private static int REFRESHTIMERDELAY = 100;


    public PropertyRootNode(PropertyTreeTableModel model, final JTable view,
                            final ObjectRegistry registry, final Object[] objects) {
        assert (view != null);
        assert (registry != null);

        // Associate the node with the view before building the property list.
        this.view = view;

        // The build also assigns fRegistry, so the next line stores the same registry again.
        this.buildPropertyList_MatlabThread(view, registry, objects);
        fRegistry = registry;

        fRefreshTimer = new Timer(REFRESHTIMERDELAY, new ActionListener() {
            public void actionPerformed(final ActionEvent aEvent) {
                // The timer fires on the event thread, but the refresh is deferred until MATLAB is
                // idle. If refresh() restarted the timer before this runnable ran, the isRunning
                // check skips this pass and the later firing does the work. A burst of requests
                // therefore ends in one refresh.
                Matlab.whenMatlabIdle(new Runnable(){
                    public void run() {
                        if (fRefreshTimer != null && !fRefreshTimer.isRunning()) {
                            doRefresh();
                        }
                    }
                });
            };
        }
             );

        // Non-repeating, so each start yields at most one firing, and coalescing merges any queued
        // firings.
        fRefreshTimer.setRepeats(false);
        fRefreshTimer.setCoalesce(true);
    }

    private ObjectRegistry getRegistry() {
        return fRegistry;
    }

    boolean targetHasPropertyGroups() {
        return (fTargetHasPropertyGroups);
    }

    public void expand() { }

    String getGroupName() {
        return null;
    }

    void setGroupName(final String name) { }

    public PropertyCell getPropertyCell() {
        return null;
    }

    /**
     * Asks MATLAB's inspect function for a map from property name to group name; this must run on
     * the MATLAB thread. It returns null when the call throws or returns something other than a
     * HashMap, and the caller treats null as ungrouped.
     */
    private static HashMap getGroupName_MatlabThread(final UDDObject[] objects) {
        assert NativeMatlab.nativeIsMatlabThread();

        HashMap result = null;
        try {
            final Object temp = Matlab.mtFeval("inspect", new Object[] { "-getInspectorPropertyGrouping", objects }, 1);
            if (temp instanceof HashMap) {
                result = (HashMap)temp;
            }
        } catch (final Exception aException) {
        }

        return result;
    }

    /**
     * Returns null when the property has no String group name. The first time a group name
     * appears, a PropertyGroupNode is created, cached in groupMap and appended to fChildrenList.
     * The build adds the property child before calling this, so properties A and B both in group
     * "G" give children [A, G, B].
     */
    private PropertyGroupNode getGroupNode(final String propertyName, final HashMap fieldToGroupMap, final HashMap groupMap) {
        PropertyGroupNode result = null;

        final Object value = fieldToGroupMap.get(propertyName);
        if (value instanceof String) {
            final String groupName = (String)value;

            Object temp = groupMap.get(groupName);
            if (temp instanceof PropertyGroupNode) {
                result = (PropertyGroupNode)temp;
            } else {
                result = new PropertyGroupNode(groupName);
                groupMap.put(groupName, result);
                fChildrenList.add(result);
            }
        }

        return result;
    }

    /**
     * In testing mode the refresh happens at once. Otherwise the timer is started only when it is
     * idle, so repeated calls within the delay collapse into one refresh.
     */
    public void refresh() {
        if (isTestingMode()) {
            doRefresh();
        } else {
            if (!fRefreshTimer.isRunning()) {
                fRefreshTimer.start();
            }
        }
    }

    /**
     * This only runs the MATLAB-side checks when MATLAB is available. If the target has lost all
     * its objects, the registry is told there is no item. If filtering drops some objects, the
     * list is rebuilt. Otherwise current values are written into the existing nodes.
     */
    public void doRefresh() {
        UDDObject[] objects = null;

        if (Matlab.isMatlabAvailable()) {
            final PropertyTarget target = getTarget();
            objects = castObjectToUDDArray(target.getObjects());

            // If the target has no objects left, there is nothing to show.
            
            if (objects == null || objects.length == 0) {
                fRegistry.fireItemEvent(null);
                return;
            }
            
            // If the filtered objects differ from the target's objects, some of them
            // have been deleted and the property list has to be rebuilt.
            
            final UDDObject[] validObjects = castObjectToUDDArray(JidePropertyViewTable.filterOutInvalidObjects(objects));
            // Arrays.equals compares element by element with equals, so any object removed by the
            // filter makes the arrays differ. For example, a three-object target with one deleted
            // object gives a two-element array.
            if (!Arrays.equals(validObjects, target.getObjects())) {
                objects = validObjects;
                // The rebuild replaces the target and children, so the model is then posted the
                // new object set and the value update below is skipped.
                buildPropertyList_MatlabThread(view, getRegistry(), objects);
                final JidePropertyTableModel model = (JidePropertyTableModel)view.getModel();
                model.postUpdate(objects);
                return;
            }
        }

        // if we are still here, target is already same object as selection
        final Map propertyUpdateMap = getPropertyUpdateMap(objects);
        // Node i is paired with value i, so this relies on the map's key and value views iterating
        // in the same order.
        updateProperties((PropertyItemNode[])propertyUpdateMap.keySet().toArray(new PropertyItemNode[1]),
                         propertyUpdateMap.values().toArray(new Object[1]));
    }

    /**
     * Rebuilds the whole child list from scratch: it installs a new PropertyTarget, detaches the
     * old listeners, clears the property hash and children, then enumerates the target's
     * properties. Every property with a non-null editor becomes a depth-0 item node, because
     * addNonEditableProperties is true. The per-object property handles for each accepted property
     * are collected for listener registration.
     */
    private void buildPropertyList_MatlabThread(final JTable view, ObjectRegistry registry, final Object[] objects) {

        assert (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread());
        final boolean fIsRootNode = false;
        fTargetHasPropertyGroups = false;
        boolean hasGroups = false;
        boolean addNonEditableProperties = true;

        Vector registeredEditors = new Vector();
        fRegistry = registry;

        UDDObject uddObjects[] = castObjectToUDDArray(objects);
        HashMap fieldToGroupMap = null;
        HashMap groupMap = new HashMap();

        final PropertyTarget newTarget = new PropertyTarget(objects, view, getRegistry(), fIsRootNode);
        setTarget(newTarget);
        newTarget.setNode(this);

        // Detaches the previous listeners before the new set is registered at the end of the
        // build. This also stops a pending refresh timer, if one exists.
        removeListeners();
        fPropertyHash.clear();
        fChildrenList.clear();

        // get fieldToGroupMap hashmap from Matlab only if target Objects
        // are non-empty
        if (uddObjects.length > 0) {
            // Grouping is requested only for a non-empty selection. Otherwise fieldToGroupMap
            // stays null and no groups are created.
            fieldToGroupMap = PropertyRootNode.getGroupName_MatlabThread(uddObjects);
        }

        // refresh our children from our target
        while (newTarget.hasMoreProperties()) {
            final NamedEditor namedEditor = newTarget.nextProperty();
            if (namedEditor != null) {
                if (namedEditor.getEditor() != null &&
                        (namedEditor.isEditable() || addNonEditableProperties)) {
                    final PropertyCell cell = PropertyCell.makePropertyCell(view, newTarget, -1, 0, namedEditor);
                    final PropertyItemNode child = new PropertyItemNode(0, cell, cell.hasChildren());

                    final String qualifiedFieldName = cell.getName();
                    fChildrenList.add(child);
                    // Keyed by the cell's name, which is also the key used for the group lookup
                    // below.
                    fPropertyHash.put(qualifiedFieldName, child);

                    if (fieldToGroupMap != null) {
                        // if fieldToGroupMap != null only then we attempt
                        // to add to group node.
                        PropertyGroupNode groupNode = getGroupNode(qualifiedFieldName, fieldToGroupMap, groupMap);
                        if (groupNode != null) {
                            // the property has a group
                            child.setGroupName(groupNode.getName());

                            // signal that property has groups
                            hasGroups = true;
                        }
                    }

                    if (uddObjects != null) {
                        for (int i = 0; i < uddObjects.length; i++) {
                            if (uddObjects[i] != null) {
                                // Looks up each selected object's property of this name. A valid
                                // handle is added only once, since contains compares with equals.
                                UDDObject temp = uddObjects[i].findProperty(namedEditor.getName());
                                if (temp.isValid() && !registeredEditors.contains(temp)) {
                                    registeredEditors.add(temp);
                                }
                            } // if

                        } // for

                    } // if (objects)

                }
            } // if
        }

        // The flag was reset to false at the start of the build, so it reflects only the
        // properties just enumerated.
        if (hasGroups) {
            fTargetHasPropertyGroups = true;
        }

        setChildren(castToAbstractTreeTableNode(fChildrenList.toArray()));
        // Marks the children as loaded, so PropertyTreeTableModel.getChildren returns them
        // directly instead of scheduling a load.
        setQueriedChildren(true);

        registerPropertyListeners(uddObjects, registeredEditors);
    }

    /**
     * Adds one listener per object for its "ObjectBeingDestroyed" event, with the object as both
     * client and source.
     */
    public void registerDestroyListeners(final UDDObject[] objects) {

        for (UDDObject object : objects) {
            DestroyListener l = new DestroyListener(this, object, object, "ObjectBeingDestroyed");
            addUDDListener(l);
        }

    }

    private synchronized void addUDDListener(UDDListener l) {
        fUDDListeners.add(l);
    }

    /**
     * After the inherited registration, MATLAB is asked whether the objects are rendered MCOS
     * graphics, and only the first returned flag is used. If the call throws, the trace is printed
     * and no scene viewer listener is set up. The scene viewer listener is created on first need
     * and later reinitialized through init with the new objects.
     */
    public void registerPropertyListeners(final UDDObject[] objects, final Vector<UDDObject> editors) {
        super.registerPropertyListeners(objects, editors);


        boolean isSceneViewerListenerNeeded = false;

        //Check if the objects are rendered MCOS graphics
        if (Matlab.isMatlabAvailable()) {
            try {
                boolean[] flags = (boolean[])Matlab.mtFeval("matlab.graphics.internal.SceneViewerListener.isRenderedMCOSGraphic",
                                                                            new Object[] { objects }, 1);

                isSceneViewerListenerNeeded = flags[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isSceneViewerListenerNeeded) {
            // Create the scene viewer listener once, afterwards re-initialize it

            if (sSceneViewerListener == null) {
                try {
                    sSceneViewerListener = Matlab.mtFeval("matlab.graphics.internal.SceneViewerListener",
                                                          new Object[] { objects }, 1);
                } catch (final Exception aException) {
                    System.out.println(aException.toString());
                }
            } else {
                try {
                    Matlab.mtFeval("init",
                                   new Object[] { sSceneViewerListener, objects}, 0);
                } catch (final Exception aException) {
                    System.out.println(aException.toString());
                }
            }
        }


    }

    public static void setTestingMode(boolean aFlag) {
        sTestingMode = aFlag;
    }

    public static boolean isTestingMode() {
        return sTestingMode;
    }

    /**
     * Resets the target's enumeration so the search starts at the first property. It returns the
     * editor text of the first property whose name matches, or null.
     */
    String getRenderedTextForTesting(String aFieldName) {
        PropertyTarget target = getTarget();
        NamedEditor ne;
        target.resetEnumeration();
        while (target.hasMoreProperties()) {
            ne = target.nextProperty();
            if (ne != null && aFieldName.equals(ne.getName())) {
                return ne.getEditor().getAsText();
            }
        }

        return null;
    }

    /**
     * Stops a pending timer so a delayed refresh does not fire once this node's listeners are
     * being torn down.
     */
    public void removeListeners() {
        if (fRefreshTimer != null && fRefreshTimer.isRunning()) {
            fRefreshTimer.stop();
        }

        super.removeListeners();
    }

    /**
     * Enables or disables every UDD listener. When enabling, if any listener had been disabled,
     * doRefresh runs at once to catch changes missed meanwhile. For example, disabling around a
     * batch edit and then re-enabling gives one refresh.
     */
    public void setUDDListenersEnabled(boolean tf) {
        boolean needsRefresh = false;

        for (UDDListener l : fUDDListeners) {
            if (!l.isEnabled()) {
                needsRefresh = true;
            }
            l.setEnabled(tf);
        }

        if (tf && needsRefresh) {
            doRefresh();
        }
    }

    /**
     * nodes and new_values are paired by index, so new_values needs at least as many entries as
     * nodes. The MATLAB-thread phase writes each value, pulls fresh values into any child target
     * and records each cell with its children. The event-thread phase repaints those cells and
     * their direct children, then fires a table data change and, with MATLAB, a tree-table update.
     */
    public void updateProperties(final PropertyItemNode[] nodes, final Object[] new_values) {
        MatlabWorker worker = new MatlabWorker<java.util.Map<PropertyCell, IPropertyTreeTableNode[]>>() {
            public java.util.Map<PropertyCell, IPropertyTreeTableNode[]> runOnMatlabThread() {
                java.util.Map<PropertyCell, IPropertyTreeTableNode[]> map = new HashMap<PropertyCell, IPropertyTreeTableNode[]>();

                if (getTarget() == null) {
                    return null;
                }

                for (int i = 0; i < nodes.length; i++) {
                    PropertyCell cell = nodes[i].getPropertyCell();
                    getTarget().setPropertyValue(nodes[i], new_values[i]);
                    if (cell.getChildTarget() != null) {
                        cell.getChildTarget().pullInPropertyValuesFromMatlab_MatlabThread();
                    }

                    map.put(cell, nodes[i].getChildren());
                }

                return map;
            }

            public void runOnAWTEventDispatchThread(java.util.Map<PropertyCell, IPropertyTreeTableNode[]> map) {
                if (map == null) {
                    return;
                }

                for (PropertyCell c : map.keySet()) {
                    c.updateComponent_EventThread();
                    // Now make sure that children get updated too!
                    IPropertyTreeTableNode[] children = map.get(c);
                    for (int i = 0; (children != null) && (i < children.length); i++) {
                        children[i].getPropertyCell().updateComponent_EventThread();
                    }
                }

                TableModel model = view.getModel();
                assert (model instanceof AbstractTableModel);
                ((AbstractTableModel)model).fireTableDataChanged();

                if (Matlab.isMatlabAvailable()) {
                    JidePropertyTableModel _model = (JidePropertyTableModel)view.getModel();
                    _model.getUnderlyingModel().fireTreeTableUpdateEvent();
                }
            }
        };

        // Without MATLAB both phases run synchronously on the calling thread. An exception in the
        // first phase skips the UI phase entirely.
        if (Matlab.isMatlabAvailable()) {
            worker.start();
        } else {
            java.util.Map<PropertyCell, IPropertyTreeTableNode[]> map = null;
            try {
                map = (java.util.Map<PropertyCell, IPropertyTreeTableNode[]>)worker.runOnMatlabThread();
            } catch (Exception ignore) {
                return;
            }

            worker.runOnAWTEventDispatchThread(map);
        }

    }

    private static class DestroyListener extends UDDListener {

        protected PropertyRootNode fPropertyRootNode;

        protected DestroyListener(PropertyRootNode rootNode, UDDObject client, UDDObject srcObject, String eventName) {
            super(client, srcObject, eventName);
            this.fPropertyRootNode = rootNode;
        }

        /*
         * Removes the destroyed object from the registry's selection. If no valid
         * objects remain and the destroyed object was selected, the inspector
         * target is cleared.
         */

        public void execute(UDDObject eventSrc, UDDObject eventData) {
            ObjectRegistry registry = fPropertyRootNode.getRegistry();
            if (registry == null || eventSrc == null) {
                return;
            }

            // This determines whether the target has changed and property view needs to be updated
            boolean updateInspectorSelections = false;

            // The selection is read from the shared registry, not from this node's target.
            Object[] value = registry.getSelectedObjects();

            if (value == null) {
                return;
            }

            List list = new ArrayList();

            // Remove the destroyed object from the selection list
            for (int i = 0; i < value.length; i++) {
                if (!value[i].equals(eventSrc)) {
                    list.add(value[i]);
                }
            }

            // Apply filtering on the list of objects. This will ensure that deleted objects are
            // removed from the selection list
            Object[] filtered = JidePropertyViewTable.filterOutInvalidObjects(list.toArray(new Object[1]));

            // If at least one valid object remains, the registry selection is replaced with the
            // survivors and nothing else happens. For example, a selection of [A, B] with A
            // destroyed becomes [B].
            if (filtered != null && filtered.length >= 1) {
                // update the selection list of the registry. All the invalid objects should be filtered
                // out from the list and only valid objects should be present
                registry.setSelected(filtered, true, true);
                return;
            }

            // This is reached only when no valid objects remain. The inspector is cleared only if
            // the destroyed object was actually part of the selection.
            for (int j = 0; j < value.length; j++) {
                if (eventSrc.equals(value[j])) {
                    updateInspectorSelections = true;
                    break;
                }
            }

            if (updateInspectorSelections) {
                registry.fireItemEvent(null);
                fPropertyRootNode.getTarget().removePropertyListeners();
            }
        }
    }

    /**
     * The root always reports children and is named "root". It returns no renderer or editor
     * component, since it has no row of its own.
     */
    public boolean isLeaf() {
        return (false);
    }

    public String getName() {
        return ("root");
    }

    public JComponent getRendererComponent() {
        return (null);
    }

    public JComponent getEditorComponent() {
        return (null);
    }
}
