/*
 * Builds and keeps the property list that an inspector table shows for one or more selected
 * objects, and writes edits back to those objects. Construction gathers bean property descriptors
 * per object class, keeps only those common to every class, filters them, and creates one
 * NamedEditor per surviving property. It then loads current values on the MATLAB thread, blocking
 * a caller on any other thread until that finishes. Nested targets hold a parent, a property name
 * and optionally an array index, and re-read their objects from the parent before loading. Edits
 * arrive as PropertyChangeEvents from editors or child targets; setters run on the MATLAB thread,
 * then a PostPropertyChange notifies the registry or the parent chain, refreshes the node and
 * schedules repaints on the Swing thread.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.DynamicBeanInfo;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.util.GrayBoxTestingListenerGroup;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.util.DebugUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Component;
import java.awt.Frame;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * PropertyTarget stores a view's selection info and container for properties.
 */
public class PropertyTarget implements PropertyChangeListener {
    /**
     * Supplies only the title of the error dialog that invokePropertySet shows when a setter
     * throws.
     */
    private static ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView");
    
    /**
     * The inspected objects, one per selected item; entries may be null. For a child target,
     * pullInPropertyValuesFromMatlab_MatlabThread replaces this with fresh values from the parent,
     * but only when the count is unchanged.
     */
    public Object[] fObjects;
    private PropertyTarget fParent;
    private String fPropertyName;
    private JTable fTreeTable;
    private ObjectRegistry fRegistry;
    /**
     * Maps a class name to that class's sorted descriptor array, for lookups by getDescriptor. The
     * NULL_VALUE key exists only while the merge runs and is removed afterwards.
     */
    private Hashtable fProperties;
    /**
     * Descriptors common to all object classes after filtering; index i here matches index i of
     * fEditors.
     */
    private PropertyDescriptor[] fMergedProperties;
    /**
     * One slot per merged property; a slot is null when the property has no read method, so
     * callers must skip nulls.
     */
    public NamedEditor[] fEditors;
    /**
     * Cursor used by nextProperty and hasMoreProperties; resetEnumeration sets it back to zero.
     */
    private int fEnumCounter;
    private boolean fShowHidden;
    /**
     * When not NO_INDEX, each read property value is treated as an Object[] and only this element
     * is used, both in getPropertyValue and when values are re-read from the parent.
     */
    private int fIndex;
    private static final int NO_INDEX = -1;
    private IPropertyTreeTableNode fNode;

    /**
     * Key under which a null object's empty descriptor array is stored in fProperties while
     * merging.
     */
    public static final String NULL_VALUE = "null";

    JTable getTableView() {
        return fTreeTable;
    }
    
    /**
     * The node is handed on to indexed child targets, is refreshed by PostPropertyChange and
     * decides whether batched sets switch UDD listeners off.
     */
    final void setNode(IPropertyTreeTableNode node) {
        fNode = node;
    }
    
    final IPropertyTreeTableNode getNode() {
        return fNode;
    }

    /**
     * All fields are assigned before buildPropertyList runs, because that method reads fObjects,
     * fShowHidden, fIndex, fParent and fTreeTable. The registry must not be null; this is checked
     * only when assertions are enabled.
     */
    PropertyTarget(Object[] objs, JTable treeTable, ObjectRegistry registry, PropertyTarget parent, String parentPropertyName, boolean showHidden, int index) {
        fObjects = objs;
        fTreeTable = treeTable;
        fEnumCounter = 0;
        fParent = parent;
        fPropertyName = parentPropertyName;
        fShowHidden = showHidden;
        fIndex = index;
        fRegistry = registry;
        assert fRegistry != null;
        buildPropertyList();
    }

    PropertyTarget(Object[] objs, JTable fTreeTable, ObjectRegistry registry, PropertyTarget fParent, String fPropertyName, boolean fShowHidden) {
        this(objs, fTreeTable, registry, fParent, fPropertyName, fShowHidden, NO_INDEX);
    }

    public PropertyTarget(Object[] objs, JTable treeTable, ObjectRegistry registry, boolean showHidden) {
        // Top-level target: no parent and no property name, so it never re-reads objects from a
        // parent and its post changes go to the registry.
        this(objs, treeTable, registry, null, null, showHidden, -1);
    }

    public ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Example: an object of class A with properties Color, Name and Size, and one of class B with
     * Name, Size and Tag, give the merged list Name and Size, if both pairs also match in type and
     * editor. A null object adds an empty array, which empties the merge, so nothing is shown.
     * Hashtable enumeration order is unspecified, so any class's array may serve as the base; kept
     * descriptors come from the base.
     */
    protected void buildPropertyList() {
        if (fObjects != null) {
            fProperties = new Hashtable();
            for (int i = 0; i < fObjects.length; i++) {
                if (fObjects[i] != null) {
                    Class classz = fObjects[i].getClass();
                    // Objects of the same class share a single descriptor array, so introspection
                    // runs once per class.
                    if (!fProperties.containsKey(classz.getName())) {
                        fProperties.put(classz.getName(), getProperties(fObjects[i]));
                    }
                } else if (!fProperties.containsKey(NULL_VALUE)) {
                    fProperties.put(NULL_VALUE, new PropertyDescriptor[0]);
                }
            }
            if (!fProperties.isEmpty()) {
                Enumeration enumeration = fProperties.elements();
                // Each further class's array is intersected with the running result; the result
                // can only shrink.
                fMergedProperties = (PropertyDescriptor []) enumeration.nextElement();
                while (enumeration.hasMoreElements()) {
                    PropertyDescriptor[] p2 = (PropertyDescriptor []) enumeration.nextElement();
                    fMergedProperties = mergeProperties(fMergedProperties, p2);
                }
                if (fProperties.containsKey(NULL_VALUE)) {
                    // Remove null value to avoid incorrectly attempting to filter the non-existing properties.
                    fProperties.remove(NULL_VALUE);
                }
                // With several objects, properties whose type is a DynamicBeanInfo, or whose type
                // is null, are dropped, as they cannot be expanded for all objects together.
                if(fObjects.length > 1)
                {
                    fMergedProperties = removeDynamicProperties(fMergedProperties);
                }
                // Filter order: subclass filter, then no-inspect and hidden, then properties an HG
                // handle cannot read. The last step calls into MATLAB, so it runs on the smallest
                // list.
                fMergedProperties = filterProperties(fMergedProperties);
                fMergedProperties = removeNoInspectProperties(fMergedProperties);
                fMergedProperties = removeUngettableProperties(fMergedProperties);
                fEditors = new NamedEditor[fMergedProperties.length];
                for (int i = 0; i < fMergedProperties.length; i++) {
                    Method readMethod = fMergedProperties[i].getReadMethod();
                    Method writeMethod = fMergedProperties[i].getWriteMethod();
                    // A property without a getter keeps a null slot, so editor indices stay
                    // aligned with fMergedProperties. The editor is marked writable only when a
                    // setter exists.
                    if (readMethod != null) {
                        // getEditor also registers this target as a listener on the new editor, so
                        // user edits reach propertyChange.
                        PropertyEditor editor = getEditor(fMergedProperties[i]);
                        fEditors[i] = new NamedEditor(fMergedProperties[i].getDisplayName(), editor, writeMethod != null);
                    } else {
                        fEditors[i] = null;
                    }
                }
            }
            // Without MATLAB no values are loaded, and the editors keep whatever value they were
            // created with.
            if (Matlab.isMatlabAvailable()) {
                pullInPropertyValuesFromMatlab_ThreadSafe();
            }
        }
    }

    /**
     * Runs the value load on the MATLAB thread. isDone is set and waiters are woken in a finally
     * block, so a waiting caller is released even if the load throws.
     */
    private class Runner implements Runnable {
        public boolean isDone = false;

        public void run() {
            try {
                pullInPropertyValuesFromMatlab_MatlabThread();
            } finally {
                isDone = true;
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * Off the MATLAB thread, the load is queued and the caller blocks until it finishes. The
     * runner's lock is taken before queuing, so notifyAll cannot fire before wait starts, and the
     * isDone loop guards against spurious wakeups. Interruptions are swallowed and the wait
     * continues.
     */
    public void pullInPropertyValuesFromMatlab_ThreadSafe() {
        if (!NativeMatlab.nativeIsMatlabThread()) {
            PropertyTarget.Runner runner = new PropertyTarget.Runner();
            synchronized (runner) {
                Matlab.whenMatlabIdle(runner);

                while (!runner.isDone) {
                    try {
                        runner.wait();
                    }
                    catch (Exception e) {
                    }
                }
            }
        } else {
            pullInPropertyValuesFromMatlab_MatlabThread();
        }
    }

    /**
     * The listener is detached around setValue so the programmatic update does not reach
     * propertyChange and get written back to the objects. Exceptions from the editor are ignored.
     */
    public void setPropertyValue(PropertyEditor editor, Object value) {
        if (editor != null) {
            editor.removePropertyChangeListener(this);
            try {
                editor.setValue(value);
            }
            catch (Exception ex) {
            }
            editor.addPropertyChangeListener(this);
        }
    }

    /**
     * With several objects the given value is ignored: each merged property with the cell's name
     * is recomputed from the objects, so a mixed state is shown correctly. With one object the
     * value is set directly. Either way the listener is detached meanwhile.
     */
    public void setPropertyValue(PropertyItemNode node, Object value) {
        if (node.getPropertyCell().getEditor() != null) {
            node.getPropertyCell().getEditor().removePropertyChangeListener(this);
            if (fObjects != null && fObjects.length > 1 && fMergedProperties != null) {
                for (int i = 0; i < fMergedProperties.length; i++) {
                    if (fMergedProperties[i].getName().equals(node.getPropertyCell().getName())) {
                        updateMergedPropAt(i);
                    }
                }
            } else {
                try {
                    node.getPropertyCell().getEditor().setValue(value);
                }
                catch (Exception ex) {
                }
            }
            node.getPropertyCell().getEditor().addPropertyChangeListener(this);
        }
    }

    /**
     * A child target first re-reads its objects from the parent, because a set on the parent may
     * have replaced them. If the parent's filtered value count differs from the current count, the
     * old objects are kept. Each editor is then refreshed with its listener detached, and a
     * failure on one property does not stop the rest.
     */
    void pullInPropertyValuesFromMatlab_MatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();

        if (fParent != null && fPropertyName != null) {
            Object[] values;
            if (fIndex != NO_INDEX) {
                // Indexed child: each parent value is an array, and element fIndex becomes this
                // target's object.
                values = fParent.getValuesAsArray(fPropertyName, fIndex);
            } else {
                values = fParent.getValuesAsArray(fPropertyName);
            }
            if (values.length == fObjects.length) {
                fObjects = values;
            }
        }
        if (fMergedProperties != null) {
            for (int i = 0; i < fMergedProperties.length; i++) {
                if (fEditors != null && fEditors[i] != null) {
                    PropertyEditor editor = fEditors[i].getEditor();
                    if (editor != null) {
                        editor.removePropertyChangeListener(this);
                        try {
                            updateMergedPropAt(i);
                        }
                        catch (Exception ex) {
                        }
                        editor.addPropertyChangeListener(this);
                    }
                }
            }
        }
    }

    /**
     * getMultiValue looks the property up by display name. The editor receives the shared value,
     * or null when the objects disagree, and the NamedEditor records the mixed flag for display.
     * The test event carries the name and the value that was set.
     */
    private void updateMergedPropAt(int i) {
        PropertyEditor editor = fEditors[i].getEditor();
        MultiValue newValue = getMultiValue(fMergedProperties[i].getDisplayName());
        editor.setValue(newValue.getValue());
        GrayBoxTestingListenerGroup.fireGrayBoxTestingEvent(PropertyTarget.class, "PropertyTarget:updateMergedPropAt",
            fMergedProperties[i].getDisplayName(), newValue.getValue());
        fEditors[i].setMixed(newValue.isMixed());
    }

    /**
     * DynamicBeanInfo objects supply their own descriptors; other objects are introspected by
     * class. The array is sorted in place before it is returned. Any exception returns whatever d
     * holds at that point, by default an empty array.
     */
    private PropertyDescriptor[] getProperties(Object obj) {
        Class c = null;
        BeanInfo b = null;
        PropertyDescriptor[] d = new PropertyDescriptor[0];
        try {
            if (obj instanceof DynamicBeanInfo) {
                d = ((DynamicBeanInfo) obj).getDynamicPropertyDescriptors();
                filterHGProperties(obj.getClass(), d);
            } else {
                if (obj != null) {
                    c = obj.getClass();
                }
                if (c != null) {
                    b = Introspector.getBeanInfo(c);
                }
                if (b != null) {
                    d = b.getPropertyDescriptors();
                    filterHGProperties(c, d);
                }
            }
            if (d != null) {
                sortProperties(d);
            }
        }
        catch (Exception e) {}
        return d;
    }

    /**
     * Only for UDDObject subclasses: context-menu properties get their editor class loaded by
     * name. If that class cannot be loaded, the exception is printed only when assertions are
     * enabled, and the descriptor keeps its editor. The descriptors are changed in place.
     */
    private void filterHGProperties(final Class classz, final PropertyDescriptor[] d) {
        if (UDDObject.class.isAssignableFrom(classz)) {
            for (int i = 0; i < d.length; i++) {
                if (isUIContextMenuPropertyDescriptor(d[i])) {
                    Class editor = null;
                    try {
                        editor = Class.forName("com.mathworks.hg.types.ContextMenuPropertyEditor");
                    }
                    catch (ClassNotFoundException ex) {
                        assert DebugUtils.outputException(ex);
                    }
                    if (editor != null) {
                        d[i].setPropertyEditorClass(editor);
                    }
                }
            }
        }
    }

    private static boolean isUIContextMenuPropertyDescriptor(final PropertyDescriptor property) {
        // Requires both a context-menu property name and one of the two handle types; a property
        // with the right name but another type does not match.
        return ((property.getName().equals("UIContextMenu") || property.getName().equals("ContextMenu")) && (property.getPropertyType().getName().equals("com.mathworks.hg.types.HGHandle") || property.getPropertyType().getName().equals("com.mathworks.jmi.bean.UDDObject")));
    }

    /**
     * When MATLAB is available, a null editor value for any non-context-menu property becomes an
     * empty MLArrayRef before the setter runs. A context-menu property keeps null, and without
     * MATLAB every value passes through unchanged.
     */
    private static Object filterHGPropertyValue(final PropertyDescriptor property, final Object oldValue) {
        if (Matlab.isMatlabAvailable() && !isUIContextMenuPropertyDescriptor(property) && oldValue == null) {
            return new MLArrayRef();
        }
        return oldValue;
    }

    /**
     * An explicit sort-key attribute wins over the name: a property named Zoom with sort key "a"
     * sorts before Alpha, whose key is "alpha".
     */
    private String sortKey(final PropertyDescriptor pd) {
        String key = (String)pd.getValue("BeanUtils.SortKey");
        if (key == null) {
            key = pd.getDisplayName().toLowerCase();
        }
        return key;
    }

    private int compare(final PropertyDescriptor pd1, final PropertyDescriptor pd2) {
        return this.sortKey(pd1).compareTo(this.sortKey(pd2));
    }

    /**
     * In-place selection sort: each pass swaps the smallest remaining key into position i. It
     * costs O(n squared) comparisons and is not stable, so equal keys may change order.
     */
    private void sortProperties(final PropertyDescriptor[] v) {
        for (int i = 0; i < v.length; ++i) {
            int k = i;
            for (int j = i + 1; j < v.length; ++j) {
                if (this.compare(v[j], v[k]) < 0) {
                    k = j;
                }
            }
            final PropertyDescriptor pd = v[k];
            v[k] = v[i];
            v[i] = pd;
        }
    }

    /**
     * Properties match only if their lower-cased display names are equal, their type names are
     * equal (a null type counts as "unknown"), and both have editors of the same class with equal
     * tag arrays in the same order. If either editor is null there is no match, so a property with
     * no editor never survives a merge. Each call creates two new editors through getEditor.
     */
    private boolean propertiesMatch(PropertyDescriptor pd1, PropertyDescriptor pd2) {
        String disp1 = pd1.getDisplayName().toLowerCase();
        String disp2 = pd2.getDisplayName().toLowerCase();
        String type1 = "unknown";
        String type2 = "unknown";
        PropertyEditor pe1 = this.getEditor(pd1);
        PropertyEditor pe2 = this.getEditor(pd2);
        String pe1Class = "null";
        String pe2Class = "null";
        String[] pe1tags = null;
        String[] pe2tags = null;
        if (pd1.getPropertyType() != null) {
            type1 = pd1.getPropertyType().getName();
        }
        if (pd2.getPropertyType() != null) {
            type2 = pd2.getPropertyType().getName();
        }
        if (pe1 != null) {
            pe1Class = pe1.getClass().getName();
            pe1tags = pe1.getTags();
        }
        if (pe2 != null) {
            pe2Class = pe2.getClass().getName();
            pe2tags = pe2.getTags();
        }
        boolean propertyEditorsMatch = true;
        if (pe1 != null && pe2 != null) {
            if (!pe1Class.equals(pe2Class)) {
                propertyEditorsMatch = false;
            } else if (pe1tags == null ^ pe2tags == null) {
                propertyEditorsMatch = false;
            } else if (pe1tags != null && pe2tags != null) {
                if (pe1tags.length != pe2tags.length) {
                    propertyEditorsMatch = false;
                } else {
                    for (int i = 0; i < pe1tags.length; ++i) {
                        if (!pe1tags[i].equals(pe2tags[i])) {
                            propertyEditorsMatch = false;
                            break;
                        }
                    }
                }
            }
        } else {
            propertyEditorsMatch = false;
        }
        return disp1.equals(disp2) && type1.equals(type2) && propertyEditorsMatch;
    }

    /**
     * Only objects that MATLAB reports as HG handles and that are UDDObjects are checked. If any
     * feval throws, the loop stops and only the objects collected so far are checked. A property
     * is kept only if reading it succeeds on every checked object; the first failure drops it.
     * Order is preserved.
     */
    protected PropertyDescriptor[] removeUngettableProperties(PropertyDescriptor[] oldDescriptors) {
        if (fObjects == null || fObjects.length == 0 || oldDescriptors == null || oldDescriptors.length == 0) {
            return oldDescriptors;
        }
        
        List<UDDObject> objects = new ArrayList<UDDObject>();
        try {
            for (Object obj : fObjects) {
                // ishghandle is called for one object and returns one result; its first element is
                // the answer.
                boolean isHGObject = ((boolean[])Matlab.mtFeval("ishghandle", new Object[] { obj }, 1))[0];
                if(isHGObject && obj instanceof UDDObject)
                    objects.add((UDDObject)obj);
            }
        }
        catch(Exception e) {
            // Not an HG handle; nothing to check.
        }
        
        if (objects.isEmpty())
            return oldDescriptors;
        
        List<PropertyDescriptor> newDescriptors = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor prop : oldDescriptors) {
            try {
                for(UDDObject obj : objects) {
                    obj.getPropertyValue (prop.getName());
                }
                newDescriptors.add(prop);
            } catch (Exception ex) { }
        }
        
        return newDescriptors.toArray(new PropertyDescriptor[0]);
    }

    /**
     * Keeps, in order, only descriptors with a non-null type that is not a DynamicBeanInfo; a null
     * array is returned as it is.
     */
    PropertyDescriptor[] removeDynamicProperties(PropertyDescriptor[] pds) {
        if (pds != null) {
            Vector temp = new Vector(pds.length);
            for (int i = 0; i < pds.length; i++) {
                Class c = pds[i].getPropertyType();
                if (c != null && !(DynamicBeanInfo.class.isAssignableFrom(c))) {
                    temp.addElement(pds[i]);
                }
            }
            PropertyDescriptor[] filteredPDs = new PropertyDescriptor[temp.size()];
            temp.copyInto(filteredPDs);
            return filteredPDs;
        } else {
            return pds;
        }
    }

    // These can be overridden to remove properties that aren't desired by the
    // view.
    PropertyDescriptor[] filterProperties(PropertyDescriptor[] pds) {
        // By default every descriptor is kept, in order.
        return pds;
    }

    /**
     * Drops descriptors that carry the no-inspect attribute, and hidden ones unless fShowHidden is
     * set. The survivors keep their order.
     */
    PropertyDescriptor[] removeNoInspectProperties(PropertyDescriptor[] pds) {
        List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor pd : pds) {
            final boolean hidden = pd.isHidden() && !fShowHidden;
            if (pd.getValue("BeanUtils.NoInspectKey") == null && !hidden) {
                result.add(pd);
            }
        }
        return result.toArray(new PropertyDescriptor[0]);
    }

    /**
     * Walks both arrays with two cursors, keeping p1's descriptor on each match; the result can be
     * no longer than the shorter input. The steps assume both arrays are in lower-cased
     * display-name order, which sortProperties gives when no descriptor has a sort-key attribute.
     * Example: p1 [a, c] and p2 [b, c]: a is less than b, so r1 moves; c is not less than b, so r2
     * moves; c matches c, giving [c].
     */
    private PropertyDescriptor[] mergeProperties(final PropertyDescriptor[] p1, final PropertyDescriptor[] p2) {
        PropertyDescriptor[] result = new PropertyDescriptor[Math.min(p1.length, p2.length)];
        int r1 = 0, r2 = 0, ri = 0;
        while (r1 < p1.length && r2 < p2.length) {
            String disp1 = p1[r1].getDisplayName().toLowerCase();
            String disp2 = p2[r2].getDisplayName().toLowerCase();
            if (propertiesMatch(p1[r1], p2[r2])) {
                result[ri++] = p1[r1];
                r1++;
                r2++;
            } else if (disp1.compareTo(disp2) < 0) {
                r1++;
            } else {
                // Once p2 runs out while p1 still has entries, r1 moves on and p2 is scanned again
                // from the start. Example: p1 [b], p2 [a]: r2 reaches the end, r1 becomes 1, and
                // the loop ends with an empty result.
                r2++;
                if (r1 < p1.length && r2 >= p2.length) {
                    r1++;
                    r2 = 0;
                }
            }
        }
        // The oversized working array is trimmed to the ri entries actually kept.
        PropertyDescriptor[] shrink = new PropertyDescriptor[ri];
        if (ri > 0) {
            System.arraycopy(result, 0, shrink, 0, ri);
        }
        return shrink;
    }

    /**
     * The editor is chosen in order: the descriptor's own editor class, then PropertyEditorManager
     * for the property type, then EditorManager's custom editor. The custom editor is looked up by
     * the first object, or by its class name for a UDDObject, and replaces any earlier choice when
     * it is not null. The chosen editor receives the edited objects, the enclosing frame and any
     * attached descriptor data, and this target is added as its listener.
     */
    private PropertyEditor getEditor(PropertyDescriptor pd) {
        PropertyEditor editor = null;
        if (pd != null) {
            Class type = pd.getPropertyType();
            Class editorClass = pd.getPropertyEditorClass();
            if (editorClass != null) {
                try {
                    editor = (PropertyEditor) editorClass.newInstance();
                }
                catch (Exception ex) {
                    // If the descriptor's editor class cannot be instantiated, the exception is
                    // printed and the type-based lookup below is tried instead.
                    System.out.println(ex);
                }
            }

            if ((editor == null) && (type != null)) {
                editor = PropertyEditorManager.findEditor(type);
            }

            Object object = fObjects[0];
            if(fObjects[0] instanceof UDDObject)
            {
                object = ((UDDObject)fObjects[0]).getClassName();
            }
            PropertyEditor customEditor = EditorManager.getCustomEditor(object, pd, editor);
            if (customEditor != null) {
                editor = customEditor;
            }

            if (editor != null) {
                if (fObjects != null && fObjects.length > 0)
                    MWPropertyEditorUtils.setEditObject(editor, fObjects);
                MWPropertyEditorUtils.setFrame(editor, getParentFrame(fTreeTable));
                if (MWPropertyEditorUtils.hasAttachedData(editor)) {
                    MWPropertyEditorUtils.setData(editor, pd.getValue(MWPropertyEditorUtils.getDataKey(editor)));
                }

                // Property change events will be bubbled up
                editor.addPropertyChangeListener(this);
            }
        }
        return editor;
    }

    /**
     * Walks up the component parents and returns the first Frame; returns null when the component
     * is null or has no Frame ancestor. The editor gets this frame for any dialogs it opens.
     */
    private Frame getParentFrame(Component comp) {
        Component found = comp;
        while (found != null && !(found instanceof Frame)) {
            found = found.getParent();
        }
        if (found instanceof Frame) {
            return (Frame) found;
        }
        return null;
    }

    /**
     * Compares display names without regard to case, so "fontsize" finds FontSize. Returns null if
     * the class was never introspected into fProperties or has no such property.
     */
    protected PropertyDescriptor getDescriptor(Class c, String prop) {
        String property = prop.toLowerCase();
        PropertyDescriptor descriptor = null;
        String className = c.getName();
        PropertyDescriptor[] object = (PropertyDescriptor[]) fProperties.get(className);
        if (object != null) {
            for (int i = 0; i < object.length; i++) {
                if (object[i].getDisplayName().toLowerCase().equals(property)) {
                    return object[i];
                }
            }
        }
        return descriptor;
    }

    /**
     * Calls the getter with no arguments. For an indexed target the result is treated as an array
     * and element fIndex is taken. A failing call, cast or index gives null.
     */
    protected Object getPropertyValue(Object obj, PropertyDescriptor descriptor) {
        Object value = null;
        Method method = descriptor.getReadMethod();
        Object[] args = new Object[0];
        if (method != null) {
            try {
                value = method.invoke(obj, args);
                if (fIndex != NO_INDEX) {
                    value = ((Object[]) value)[fIndex];
                }
            }
            catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * Created lazily on first use by cleanDouble and then reused.
     */
    Formatter fFormat;
    /**
     * Only double arrays are changed, element by element in place; other values pass through
     * untouched.
     */
    private void cleanNumericData(java.lang.Object value) {
        if (value instanceof double[]) {
            double[] dv = (double[]) value;
            for (int i = 0; i < dv.length; ++i) {
                dv[i] = cleanDouble(dv[i]);
            }
        }
    }

    /**
     * Formats the value with the long display format and parses it back, so the stored number
     * equals what that format shows.
     */
    private double cleanDouble(double dVal) {
        if (fFormat == null) {
            fFormat = FormatIdentifier.LONG.getEditorIdentifier().getFormatter();
        }
        String formattedString = fFormat.format(new Double(dVal));
        return Double.parseDouble(formattedString);
    }

    /**
     * The first object's value is the baseline, and the loop stops at the first object that
     * differs. A null and a non-null value count as mixed. Two UDDObjects are compared by a MATLAB
     * helper, and other pairs by equals. Example: values 5, 5 and 7 give value null with mixed
     * true at the third object. If every value is null the result is null and not mixed. If the
     * helper throws, the error is printed and that pair counts as equal.
     */
    MultiValue getMultiValue(String property) {
        Object value = null;
        boolean isMixedState = false;
        if (fObjects != null && fObjects.length > 0) {
            PropertyDescriptor descriptor = getDescriptor(fObjects[0].getClass(), property);
            value = getPropertyValue(fObjects[0], descriptor);
            // Only the baseline value is normalized; later values are compared as they were read.
            cleanNumericData(value);
            for (int i = 1; i < fObjects.length; i++) {
                PropertyDescriptor tempPD = getDescriptor(fObjects[i].getClass(), property);
                Object temp = getPropertyValue(fObjects[i], tempPD);

                if (value == null)
                /*
                 * The first value is null; the state is mixed unless every other value is null too.
                 */
                {
                    if (temp != null) {
                        isMixedState = true;
                        break;
                    }
                } else if (temp == null) // if current object's property is null
                {
                    value = null;
                    isMixedState = true;
                    break;
                } else if (fObjects[0] instanceof UDDObject && fObjects[i] instanceof UDDObject)
                {
                    /*
                     * Compares the given property of both objects with a MATLAB helper function.
                     */
                    try {
                        boolean areObjectsEqual = ((boolean[]) Matlab.mtFeval("internal.matlab.inspector.Utils.compare", new Object[] { fObjects[0],
                                fObjects[i],property }, 1))[0];
                        if (!areObjectsEqual) {
                            value = null;
                            isMixedState = true;
                            break;
                        }
                    }
                    catch (Exception ex) {
                        System.out.println(ex);
                    }
                } else if (!(temp.equals(value))) {
                    value = null;
                    isMixedState = true;
                    break;
                }
            }
        }
        return new MultiValue(value, isMixedState);
    }

    String getPropertyName() {
        return fPropertyName;
    }

    void updateValues() {
        // Nothing to do here, this hook is for subclasses.
        return;
    }

    private Object[] getValuesAsArray(String childPropertyName) {
        return getValuesAsArray(childPropertyName, NO_INDEX);
    }

    /**
     * Creates an unindexed child target whose objects are this property's values, one per valid
     * object. The child's constructor builds its own property list and loads values, so this runs
     * on the MATLAB thread.
     */
    PropertyTarget getValues_MatlabThread(String childPropertyName) {
        PropertyTarget target = null;
        assert NativeMatlab.nativeIsMatlabThread();

        if (fObjects != null && fObjects[0] != null) {
            Object[] values = getValuesAsArray(childPropertyName);
            
            target = new PropertyTarget(values, fTreeTable, getRegistry(), this, childPropertyName, fShowHidden);
        }

        return target;
    }

    /**
     * Objects rejected by filterOutInvalidObjects are dropped first, so the result can be shorter
     * than fObjects. The empty array is returned when nothing remains or the first object is null.
     * If the first object has no such property or no editor, an array of nulls is returned. A read
     * failure gives a null entry, and for an expandable editor each raw value is replaced by the
     * editor's introspectable form.
     */
    private Object[] getValuesAsArray(String childPropertyName, int index) {
        Object[] values = {};
        Object[] emptyObjectArray = {};
        Object[] filteredObjects = fObjects;
        filteredObjects = JidePropertyViewTable.filterOutInvalidObjects(filteredObjects);
        if (filteredObjects != null && filteredObjects.length > 0 && filteredObjects[0] != null) {
            values = new Object[filteredObjects.length];
            PropertyDescriptor descriptor = getDescriptor(filteredObjects[0].getClass(), childPropertyName);
            if (descriptor != null) {
                Method method;
                PropertyEditor editor = getEditor(descriptor);
                if (editor != null) {
                    // This editor is temporary and serves only the conversion below; its listener
                    // is removed so each setValue does not reach propertyChange.
                    editor.removePropertyChangeListener(this);
                    for (int i = 0; i < filteredObjects.length; i++) {
                        PropertyDescriptor pd = getDescriptor(filteredObjects[i].getClass(), childPropertyName);
                        method = pd.getReadMethod();
                        try {
                            values[i] = method.invoke(filteredObjects[i], emptyObjectArray);
                            if (index != NO_INDEX) {
                                values[i] = ((Object[]) values[i])[index];
                            }
                        }
                        catch (Exception ex) {
                            values[i] = null;
                        }
                        if (MWPropertyEditorUtils.canExpand(editor)) {
                            try {
                                editor.setValue(values[i]);
                            }
                            catch (Exception e) {
                            }
                            values[i] = MWPropertyEditorUtils.getIntrospectableValue(editor);
                        }
                    }
                }
            }
        }
        return values;
    }

    /**
     * Like the unindexed form, but each value is element index of the property's array value. The
     * child shares this target's node, so refreshes after its sets reach the same tree node.
     */
    PropertyTarget getValues_MatlabThread(String childPropertyName, int index) {
        PropertyTarget target = null;
        assert NativeMatlab.nativeIsMatlabThread();
        if (fObjects != null && fObjects[0] != null) {
            Object[] values = getValuesAsArray(childPropertyName, index);
            target = new PropertyTarget(values, fTreeTable, getRegistry(), this, childPropertyName, fShowHidden, index);
            target.setNode(fNode);
        }
        return target;
    }

    public Object[] getObjects() {
        return fObjects;
    }

    /**
     * Counts null editor slots too, so it equals the number of merged properties, not the number
     * of readable ones.
     */
    int getPropertyCount() {
        return fEditors.length;
    }

    /**
     * The element count of the first object's array-valued property; 0 when that value is null.
     */
    int getIndexCount(String childPropertyName) {
        Object[] values = getValuesAsArray(childPropertyName);
        if (values != null && values[0] != null) {
            return ((Object[]) values[0]).length;
        }
        return 0;
    }

    void setFilter(Object filter) {
        // Nothing to do here, this hook is for subclasses.
    }

    void resetEnumeration() {
        fEnumCounter = 0;
    }

    /**
     * Returns the current slot and advances, and the slot may be null. Call hasMoreProperties
     * first, because reading past the end throws.
     */
    NamedEditor nextProperty() {
        if (fEditors != null) {
            return fEditors[fEnumCounter++];
        }
        return null;
    }

    boolean hasMoreProperties() {
        if (fEditors != null) {
            return fEnumCounter < fEditors.length;
        }
        return false;
    }

    public int getIndex() {
        return fIndex;
    }

    public void setIndex(int index) {
        fIndex = index;
    }

    /**
     * This calls propertyChange(evt,true).
     * @see #propertyChange(PropertyChangeEvent, boolean)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        propertyChange(evt, true);
    }

    /**
     * Handle property change events, from child editors or object targets
     * 
     * @param evt
     *            event object
     * @param propagate
     *            if true, pushes changes to children as well as writes changes.
     */
    public void propertyChange(PropertyChangeEvent evt, boolean propagate) {
        // Handles two kinds of event source: an editor owned by this target, whose value is
        // written to every object, or a child target, whose changed object is written back into
        // one of this target's objects.
        Object source = evt.getSource();

        if (source instanceof PropertyEditor) {
            PropertyEditor editor = (PropertyEditor) source;
            int p = 0;

            // Which property does this editor represent?
            while (p < fEditors.length && (fEditors[p] == null || (editor != fEditors[p].getEditor()))) {
                p++;
            }
            if (p >= fEditors.length) {
                // Could not find which property this editor goes to.
                return;
            }
            if (editor == fEditors[p].getEditor()) {
                // propagate the new value back to each target object.
                // Objects of the same class are processed together.
                Set classSet = new HashSet();
                for (Object object : fObjects) {
                    classSet.add(object.getClass());
                }

                Map classToIndexMap = new HashMap();
                for (Iterator classIter = classSet.iterator(); classIter.hasNext();) {
                    Class type = (Class) classIter.next();
                    List index = new ArrayList();
                    for (int i = 0; i < fObjects.length; i++) {
                        if (type == fObjects[i].getClass()) {
                            index.add(new Integer(i));
                        }
                    }
                    classToIndexMap.put(type, index.toArray(new Object[index.size()]));
                }

                // Process the classes in turn.
                for (Iterator classIter = classSet.iterator(); classIter.hasNext();) {
                    Class type = (Class) classIter.next();
                    PropertyDescriptor descriptor = getDescriptor(type, fEditors[p].getName());

                    // A class whose descriptor has no setter is skipped, and its objects keep
                    // their old value.
                    Method method = descriptor.getWriteMethod();
                    if (method != null) {
                        Object[] values = new Object[1];
                        Object value = filterHGPropertyValue(descriptor, editor.getValue());
                        values[0] = value;
                        Object[] indecies = (Object[]) classToIndexMap.get(type);
                        Object[] objects = new Object[indecies.length];
                        for (int i = 0; i < objects.length; i++) {
                            objects[i] = fObjects[((Integer) indecies[i]).intValue()];
                        }
                        // The whole object array is passed, so invokePropertySet calls the setter
                        // once per object in a single MATLAB-thread task. The index array becomes
                        // the post change's propagation values for the parent.
                        invokeSetter(method, objects, values, createPostPropertyChange(objects, classToIndexMap.get(type)));
                    }

                }
            }
        } else if (source instanceof PropertyTarget) {
            // The child's property name selects the editor, and the propagation id is an Integer
            // index into fObjects. Only unindexed child targets are handled here.
            PropertyTarget target = (PropertyTarget) source;
            String childPropertyName = target.getPropertyName();
            Object propagationId = evt.getPropagationId();
            int p = 0;

            // Is this objects property one of my properties?
            while (p < fEditors.length && (fEditors[p] == null || (!fEditors[p].getName().equals(childPropertyName)))) {
                p++;
            }

            if (p < fEditors.length) {
                // propagate the new value back to each target object.
                if (target.getIndex() == NO_INDEX) {
                    Object[] values = target.getObjects();
                    if (values.length == fObjects.length) {
                        for (int i = 0; i < values.length; i++) {
                            // Only the object named by the propagation id is written, because only
                            // that child object changed.
                            if (i == ((Integer) propagationId).intValue()) {
                                Object value;
                                Method method;
                                PropertyEditor editor = fEditors[p].getEditor();

                                // An expandable editor turns the changed child object back into a
                                // property value. Its listener is detached meanwhile so the
                                // conversion does not re-enter this method.
                                if (MWPropertyEditorUtils.canExpand(editor)) {
                                    editor.removePropertyChangeListener(this);
                                    MWPropertyEditorUtils.setIntrospectableValue(editor, values[i]);
                                    value = editor.getValue();
                                    editor.addPropertyChangeListener(this);
                                } else {
                                    value = values[i];
                                }

                                PropertyDescriptor descriptor = getDescriptor(fObjects[i].getClass(), fEditors[p].getName());
                                method = descriptor.getWriteMethod();

                                Object[] args = new Object[1];
                                args[0] = value;
                                if (method != null) {
                                    PostPropertyChange postedChange;
                                    // With propagate false no post change is created, so the
                                    // change bubbles no further. PostPropertyChange uses this when
                                    // it drives the chain itself.
                                    if (propagate) {
                                        postedChange = createPostPropertyChange(new Object[] { fObjects[i] }, propagationId);
                                        invokeSetter(method, fObjects[i], args, postedChange);
                                    } else {
                                        invokeSetter(method, fObjects[i], args, null);
                                    }
                                }
                            }
                        }
                    } else {
                        // On a count mismatch nothing is written; the message is only printed.
                        System.out.println("value & object arrays not of same length");
                    }
                }
            }
        }
    }

    /**
     * When MATLAB is available and the caller is on another thread, the set is queued to run when
     * MATLAB is idle, and this method returns before it runs. Otherwise it runs at once.
     */
    protected void invokeSetter(final Method setter, final Object obj, final Object[] args, final PostPropertyChange runAfter) {
        final Method fSetter = setter;
        final Object[] fArgs = args;

        if (Matlab.isMatlabAvailable() && !NativeMatlab.nativeIsMatlabThread()) {
            Matlab.whenMatlabIdle(new Runnable() {
                
                @Override
                public void run() {
                    invokePropertySetOnNode(fSetter, obj, fArgs, runAfter);
                }
            });
        } else {
            invokePropertySetOnNode(fSetter, obj, fArgs, runAfter);
        }
    }

    /**
     * The follow-up runs only after the setter, so the registry, the parent chain and the refresh
     * all see the new value.
     */
    private void invokePropertySetOnNode(Method setter, Object obj, Object[] args, PostPropertyChange runAfter) {
        invokePropertySet(fNode, obj, setter, args, fTreeTable);
        if (runAfter != null) {
            runAfter.run();
        }
    }

    /**
     * Invokes the setter method. The object may be either a single, or an object array. If it is an array, then each object
     * in the array will be invoked separately.
     * @param node
     * @param obj
     * @param setter
     * @param args
     * @param host
     */
    public static void invokePropertySet(final IPropertyTreeTableNode node, Object obj, final Method setter, final Object[] args, final Component host) {
        // Within a batch, the first setter that throws stops the remaining objects, but the
        // finally block still switches the UDD listeners back on.
        try {
            if (obj instanceof Object[]) {
                final Object[] objs = (Object[]) obj;
                // For a batch on a root node, UDD listeners are off while the setters run, so each
                // set does not trigger its own refresh. They are re-enabled even if a setter
                // throws.
                if (node instanceof PropertyRootNode && objs.length > 1) {
                    ((PropertyRootNode) node).setUDDListenersEnabled(false);
                }
                try {
                    for (Object object : objs) {
                        setter.invoke(object, args);
                    }
                } finally {
                    if (node instanceof PropertyRootNode && objs.length > 1) {
                        ((PropertyRootNode) node).setUDDListenersEnabled(true);
                    }
                }
            } else {
                setter.invoke(obj, args);
            }
        } catch (InvocationTargetException e) {
            // The thrown exception's localized message is shown in an HTML-wrapped error dialog
            // titled from the resource bundle.
            Runnable showError = new Runnable() {
                public void run() {
                    MJOptionPane.showMessageDialog(host, "<html>" + e.getTargetException().getLocalizedMessage() + "</html>", sBundle
                        .getString("frame.title"), JOptionPane.ERROR_MESSAGE);
                }
            };

            // On the MATLAB thread the dialog is deferred to the Swing thread, so the modal dialog
            // does not hold up the MATLAB thread; on any other thread it is shown directly.
            if (NativeMatlab.nativeIsMatlabThread()) {
                SwingUtilities.invokeLater(showError);
            } else {
                showError.run();
            }
        }
        catch (Exception ex) {
            // Failures other than a throwing setter, such as access errors, are only logged.
            Log.log(ex.toString());
        }
    }

    /**
     * Skips empty slots and slots without an editor. Afterwards the enumeration methods report no
     * properties.
     */
    void removePropertyListeners() {
        if (fEditors == null) {
            return;
        }
        for (NamedEditor ne : fEditors) {
            if (ne != null && ne.getEditor() != null) {
                ne.getEditor().removePropertyChangeListener(this);
            }
        }
        fEditors = null;
    }

    /**
     * The index values are relative to this target's fObjects, which line up with the parent's
     * objects one to one.
     */
    public PostPropertyChange createPostPropertyChange(Object[] objects, Object obj) {
        return new PostPropertyChange(fParent, fTreeTable, objects, this, obj);
    }

    public PostPropertyChange createPostPropertyChange(Object obj) {
        return new PostPropertyChange(fParent, fTreeTable, getObjects(), this, obj);
    }

    public PostPropertyChange createPostPropertyChange() {
        // No parent is recorded, so running this post change notifies the registry instead of
        // propagating further.
        return new PostPropertyChange(fTreeTable, getObjects(), this);
    }

    /**
     * Tells whether this object has a parent PropertyTarget.
     * 
     * @return true if this object has a parent.
     */
    private boolean hasParent() {
        return (fParent != null);
    }

    /**
     * Runs after a set. A top-level change notifies the registry, and a child change propagates to
     * its parent. Then, on the MATLAB thread, the node's children are refreshed, and the distinct
     * Component parents of the objects are repainted on the Swing thread.
     */
    public static class PostPropertyChange implements Runnable {
        private final PropertyTarget fParent;
        private final JComponent fView;
        private final Object[] fObjects;
        private final PropertyTarget fTarget;
        /**
         * Either an Object[] of Integer indices into the parent's objects or a single such index;
         * it is used only when there is a parent.
         */
        private final Object fObjectIndexValues;

        /**
         * Creates a PostPropertyChange runnable without a parent target.
         * 
         * @param view
         *            The view we are modifying.
         * @param objects
         *            The objects of interest.
         * @param target
         *            The target.
         */
        public PostPropertyChange(JComponent view, Object[] objects, PropertyTarget target) {
            this(null, view, objects, target, null);
        }

        /**
         * Constructor for post-property change events that may have a parent. This is constructed with a parent, an object array and a view as well
         * as the target.
         * 
         * @param parent
         *            The parent target.
         * @param view
         *            The view for redraws.
         * @param objects
         *            Objects for filtering the ObjectRegistry.
         * @param target
         *            Target for setting the value in ObjectRegistry.
         * @param objectIndexValues
         *            used when propagating to parents
         */
        public PostPropertyChange(PropertyTarget parent, JComponent view, Object[] objects, PropertyTarget target, Object objectIndexValues) {
            fParent = parent;
            fView = view;
            fObjects = objects;
            fTarget = target;
            fObjectIndexValues = objectIndexValues;
        }

        private Object getObjectIndexValues() {
            // With no parent, a message is logged but the stored value is still returned.
            if (fParent == null) {
                // Without a parent the index values cannot be propagated.
                Log
                    .log("Validation error: PostPropertyChange should not use ObjectIndexValues when there is no parent PropertyTarget");

            }
            return fObjectIndexValues;
        }

        // this method propagates the property change to the parent.
        private void propagateToParent() {
            // Array form: the parent writes each listed object with propagate false, so it creates
            // no post change per index. Then the parent's own post change runs, once per index
            // when the parent has a parent of its own, or once at the root so the registry is
            // notified. Single form: the parent handles the event normally and posts its own
            // change.
            if (getObjectIndexValues() instanceof Object[]) {
                for (Object index : (Object[]) getObjectIndexValues()) {
                    // The source is this child target, so the parent takes its child-target branch
                    // and finds the property by the child's property name.
                    PropertyChangeEvent event = new PropertyChangeEvent(fTarget, null, null, null);
                    event.setPropagationId(index);
                    fParent.propertyChange(event, false);
                }

                if (fParent.hasParent()) {
                    for (Object index : (Object[]) getObjectIndexValues()) {
                        PostPropertyChange parentProperty = fParent.createPostPropertyChange(index);
                        if (parentProperty != null) {
                            parentProperty.run();
                        }
                    }
                } else {
                    PostPropertyChange parentProperty = fParent.createPostPropertyChange();
                    if (parentProperty != null) {
                        parentProperty.run();
                    }
                }
            } else {
                PropertyChangeEvent event = new PropertyChangeEvent(fTarget, null, null, null);
                event.setPropagationId(fObjectIndexValues);
                fParent.propertyChange(event);
            }
        }

        public void run() {
            if (Matlab.isMatlabAvailable() && PropertyView.DEBUG) {
                MLExecuteServices.consoleEval("disp('PropertyTarget.PostPropertyChange.run')");
                System.out.println("PropertyTarget.PostPropertyChange.run");
            }
            ObjectRegistry registry = fTarget.getRegistry();
            // Only a top-level change reaches the registry; child changes arrive there through the
            // parent chain.
            if (fParent == null && registry != null) {
                registry.change(fObjects, fTarget);
            }
            if (fParent != null) {
                propagateToParent();
            }
            // Refresh the node's children when on the MATLAB thread.
            if (NativeMatlab.nativeIsMatlabThread() && fTarget.getNode() != null) {
                fTarget.getNode().refreshChildren_MatlabThread();
            }
            if (fObjects != null) {
                Object parent;
                Vector redraws = new java.util.Vector();
                for (int i = 0; i < fObjects.length; i++) {
                    parent = null;
                    try {
                        // A registry failure here counts as having no parent, so that object
                        // causes no repaint.
                        parent = fTarget.getRegistry().getParent(fObjects[i]);
                    }
                    catch (RuntimeException e) {
                        parent = null;
                    }
                    // Only component parents are repainted.
                    if (parent instanceof Component) {
                        if (!redraws.contains(parent)) {
                            redraws.addElement(parent);
                        }
                    }
                }
                // A repaint is scheduled even when no parents were collected, so the view itself
                // is always repainted.
                SwingUtilities.invokeLater(new PostChangeRedraw(redraws, fView));
            }
        }
    }

    /**
     * Repaints, on the Swing thread, each distinct parent component collected by
     * PostPropertyChange, then the view. Each repaint is requested within 5 milliseconds.
     */
    private static class PostChangeRedraw implements Runnable {
        private final Vector fRedraws;
        private final JComponent fView;

        private PostChangeRedraw(final Vector redraws, final JComponent view) {
            fRedraws = redraws;
            fView = view;
        }

        public void run() {
            for (int i = 0; i < fRedraws.size(); i++) {
                ((Component) fRedraws.elementAt(i)).repaint(5);
            }
            if (fView != null) {
                fView.repaint(5);
            }
            return;
        }
    }
}
