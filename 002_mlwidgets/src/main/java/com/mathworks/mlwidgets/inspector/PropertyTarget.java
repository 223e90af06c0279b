/*
 * Backs one level of a property inspector. Given one or more selected objects, it works out the
 * bean properties they all share and builds a property editor for each one. It then fills those
 * editors with current values, read on the MATLAB thread. A target for a nested property keeps its
 * parent target, the property name and an optional element index, and it re-reads its objects from
 * the parent on each pull of values. When an editor fires a change, the value is written through
 * each selected object's setter on the MATLAB thread. A queued follow-up then tells the registry
 * (top level) or the parent target (nested), refreshes the tree node and repaints the affected
 * components. Tree nodes walk the editors with resetEnumeration, hasMoreProperties and
 * nextProperty, which share one counter.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.DynamicBeanInfo;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.jmi.types.MLArrayRefEditor;
import com.mathworks.services.ObjectRegistry;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Listens to two kinds of sources: its own property editors, and child targets that fire events
 * with themselves as the source after a nested value was written.
 */
public class PropertyTarget implements PropertyChangeListener {

    /**
     * The selected objects. Entries may be null. In a nested target this array is replaced by
     * fresh values from the parent on each pull, but only when the count is unchanged.
     */
    private Object[] fObjects;
    private PropertyTarget fParent;
    private String fPropertyName;
    /**
     * Static, so it is shared by all instances. Every constructor overwrites it with the target
     * built most recently.
     */
    public static PropertyTarget sThis;

    private JTable fTreeTable;

    private ObjectRegistry fRegistry;

    /**
     * Maps a class name to that class's sorted descriptor array. getDescriptor uses it to find the
     * descriptor that matches a given object's own class.
     */
    private Hashtable fProperties;
    /**
     * Descriptors common to all selected classes, after filtering. Index i here matches index i of
     * fEditors.
     */
    private PropertyDescriptor[] fMergedProperties;
    /**
     * An entry is null when its property has no read method, so consumers of nextProperty must
     * allow for null.
     */
    private NamedEditor fEditors[];
    /**
     * Cursor shared by resetEnumeration, nextProperty and hasMoreProperties.
     */
    private int fEnumCounter;

    private boolean fShowHidden;

    /* Index into a HG UDD property that is a vector */
    private int fIndex;

    /**
     * Marks a non-indexed target: getters' results are then used whole instead of picking one
     * element of an array.
     */
    private static final int NO_INDEX = -1;

    /**
     * The tree node showing this target. PostPropertyChange refreshes its children after a write.
     */
    private IPropertyTreeTableNode fNode;

    /**
     * Used both as the hashtable key for null objects and as the placeholder editor class name in
     * propertiesMatch.
     */
    static final String NULL_VALUE = "null";

    /**
     * Created lazily by cleanDouble with the LONG format, then reused.
     */
    Formatter fFormat;

    JTable getTableView() {
        return fTreeTable;
    }


    final void setNode(IPropertyTreeTableNode node) {
        fNode = node;
    }

    final IPropertyTreeTableNode getNode() {
        return fNode;
    }

    /**
     * Builds the property list at once, and that build also pulls values. Off the MATLAB thread
     * the constructor therefore blocks until MATLAB has run the pull. The registry must be
     * non-null.
     */
    PropertyTarget(final Object[] objects,
                   final JTable treeTableView,
                   final ObjectRegistry registry,
                   final PropertyTarget parent,
                   final String propertyName,
                   final boolean shouldShowHiddenProperties,
                   final int index) {
        fObjects = objects;
        fTreeTable = treeTableView;
        fEnumCounter = 0;

        fParent = parent;
        fPropertyName = propertyName;
        fShowHidden = shouldShowHiddenProperties;
        fIndex = index;

        fRegistry = registry;
        assert fRegistry != null;

        sThis = this;
        buildPropertyList();
    }//end constructor

    PropertyTarget(final Object[] objects,
                   final JTable treeTableView,
                   final ObjectRegistry registry,
                   final PropertyTarget parent,
                   final String propertyName,
                   final boolean shouldShowHiddenProperties) {
        // Child target for a whole (non-indexed) property value.
        this(objects, treeTableView, registry, parent, propertyName, shouldShowHiddenProperties, NO_INDEX);
    }

    PropertyTarget(final Object[] objects,
                   final JTable treeTableView,
                   final ObjectRegistry registry,
                   final boolean shouldShowHiddenProperties) {
        // Root target: with no parent, a pull never re-reads the objects, and PostPropertyChange
        // reports writes to the registry.
        this(objects, treeTableView, registry, null, null, shouldShowHiddenProperties, NO_INDEX);
    }

    private ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Descriptors are fetched once per distinct class. The per-class lists are then intersected,
     * so selecting two objects of class A and one of class B merges A's list with B's. A null
     * object adds an empty list, and merging with an empty list always gives an empty result, so a
     * null in the selection leaves no common properties. If fObjects is null, nothing is built and
     * fEditors stays null.
     */
    private void buildPropertyList() {
        if (fObjects != null) {
            /** collect the properties of each class and keep only those common to all of them **/
            fProperties = new Hashtable();
            Class cls = null;
            for (int i = 0; i < fObjects.length; i++) {
                PropertyDescriptor[] descr;

                if (fObjects[i] != null) {
                    cls = fObjects[i].getClass();

                    // if the class array is not in the hashtable, add it
                    if (!fProperties.containsKey(cls.getName())) {
                        descr = getProperties(fObjects[i]);
                        fProperties.put(cls.getName(), descr);
                    }
                } else {
                    if (!fProperties.containsKey(NULL_VALUE)) {
                        // A null object has no properties.
                        descr = new PropertyDescriptor[0];
                        fProperties.put(NULL_VALUE, descr);
                    }
                }
            }

            PropertyDescriptor[] merged_descr = null;
            if (fProperties.size() > 0) {
                Enumeration elems = fProperties.elements();

                // The first list seeds the running intersection. Hashtable enumeration order is
                // not defined, but each later list is folded in with mergeProperties.
                merged_descr = (PropertyDescriptor[]) elems.nextElement();

                /** ...merge the merged list with another class array
                 * ...continue while there are elements in the hash table
                 */
                while (elems.hasMoreElements()) {
                    PropertyDescriptor[] p = (PropertyDescriptor[]) elems.nextElement();
                    merged_descr = mergeProperties(merged_descr, p);
                }

                /** ...Be sure to clean up the class list by removing the null pointer */
                if (fProperties.containsKey(NULL_VALUE)) {
                    // The null entry only mattered for the merge. Removing it keeps fProperties to
                    // real classes for getDescriptor.
                    fProperties.remove(NULL_VALUE);
                }
                if (fObjects.length > 1) {
                    merged_descr = removeDynamicProperties(merged_descr); // No dynamic properties to edit when multiple objects are selected
                }

                // filterProperties returns its input unchanged. removeNoInspectProperties then
                // drops marked properties, and hidden ones unless fShowHidden is set.
                merged_descr = filterProperties(merged_descr);
                merged_descr = removeNoInspectProperties(merged_descr);

                fMergedProperties = merged_descr;

                fEditors = new NamedEditor[fMergedProperties.length];

                for (int i = 0; i < fMergedProperties.length; i++) {
                    Method getMethod = fMergedProperties[i].getReadMethod();
                    Method setMethod = fMergedProperties[i].getWriteMethod();

                    // Only readable properties get an editor. Whether a setter exists is passed on
                    // to NamedEditor as its writable flag.
                    if (getMethod != null) {

                        // getEditor also attaches this target as a listener to the new editor, so
                        // later edits reach propertyChange.
                        PropertyEditor editor = getEditor(fMergedProperties[i]);

                        fEditors[i] = new NamedEditor(fMergedProperties[i].getDisplayName(), editor, (setMethod != null));
                    } else {
                        fEditors[i] = null;
                    }
                }
            }

            // Runs even when nothing was merged; with no merged properties the value loop simply
            // does nothing.
            pullInPropertyValuesFromMatlab_ThreadSafe();
        }
    }

    // a runnable to queue on the MATLAB thread to refresh properties from MATLAB
    private class Runner implements Runnable {
        /**
         * Set in finally, so a pull that throws still releases the thread waiting in
         * pullInPropertyValuesFromMatlab_ThreadSafe.
         */
        public boolean isDone = false;

        public void run() {
            try {
                pullInPropertyValuesFromMatlab_MatlabThread();
            } finally {
                isDone = true;
                synchronized (this) {
                    // Wakes the caller blocked in r.wait(). Because that caller holds the monitor
                    // until it waits, this block runs only after the caller has released it.
                    this.notifyAll();
                }
            }
        }
    }


    /**
     * On the MATLAB thread the pull runs directly. On any other thread it is queued with
     * whenMatlabReady, and the caller blocks until Runner sets isDone. Looping on isDone covers a
     * run that finishes before the first wait, as well as wakeups that are not meant for it.
     * Exceptions from wait are swallowed and the loop keeps waiting.
     */
    public void pullInPropertyValuesFromMatlab_ThreadSafe() {
       if(! NativeMatlab.nativeIsMatlabThread()){
            Runner r = new Runner();
           synchronized (r) {
              Matlab.whenMatlabReady(r);
              while (!r.isDone) {
                 try {
                   r.wait();
                 } catch (Exception e){}
              }
            }
       }
       else{
         pullInPropertyValuesFromMatlab_MatlabThread();
       }
    }

    /**
     * Detaches this listener around setValue so a programmatic update does not come back through
     * propertyChange and get written to the objects. Any exception from the editor is ignored.
     */
    public void setPropertyValue(final PropertyEditor editor, Object value){
         if(editor != null){
             editor.removePropertyChangeListener(this);
             try {
                     editor.setValue(value);
             } catch(Exception e) {
             }
             editor.addPropertyChangeListener(this);
         }
    }

    /**
     * Must run on the MATLAB thread. A nested target first re-reads its objects from the parent,
     * so the editors show values after any write made higher up. Each editor is then filled with
     * the merged value of its property.
     */
    void pullInPropertyValuesFromMatlab_MatlabThread() {
       assert NativeMatlab.nativeIsMatlabThread();

       if(fParent != null && fPropertyName != null){
          Object[] objects;
          if(fIndex != NO_INDEX){
             // Indexed target: each parent value is an array, and element fIndex of it becomes
             // this target's object.
             objects = fParent.getValuesAsArray(fPropertyName, fIndex);
          }
          //non indexed properties, typically scalars
          else{
             objects = fParent.getValuesAsArray(fPropertyName);
          }

          // A changed count means the parent's selection no longer lines up with this target, so
          // the old objects are kept.
          if(objects.length == fObjects.length) {
            fObjects = objects;
          }
       }

       if (fMergedProperties != null) {
           for (int i=0; i < fMergedProperties.length; i++) {
               if(fEditors != null && fEditors[i] != null){

                     PropertyEditor editor = fEditors[i].getEditor();
                     if(editor != null){
                       // Detached so that setValue below does not trigger a write back to the
                       // objects.
                       editor.removePropertyChangeListener(this);

                       try {

                         // Gives the shared value, or null with the mixed flag when the objects
                         // differ, so a mixed property shows as null in its editor.
                         final MultiValue mv = getMultiValue(fMergedProperties[i].getDisplayName());
                         editor.setValue(mv.getValue());

                         // if this is a 1x1 MLArrayRef we should cache it so we can get at it
                         // without activating the MATLAB thread.
                         if (editor instanceof MLArrayRefEditor) {
                             // Values of MLArrayRefEditor properties are MLArrayRef instances.
                             MLArrayRef mlref = (MLArrayRef) mv.getValue();
                             if (mlref != null) {
                                 int dims[] = mlref.getDimensions();
                                 // Only a 1x1 array, e.g. dimensions {1,1}, is cached as a scalar;
                                 // a {1,3} or {2,2} array is not.
                                 if (dims != null && dims.length == 2 && dims[0] == 1 && dims[1] == 1) {
                                     setScalarInEditor((MLArrayRefEditor)editor, mlref);
                                 }
                             }
                         }

                         // Records whether the selected objects disagreed, for the display of this
                         // row.
                         fEditors[i].setMixed(mv.isMixed());
                       } catch(Exception e) {
                       }

                       //reattach listener ***needed***
                       editor.addPropertyChangeListener(this);
                    }
               }
           }
       }
    }

    /**
     * If the reference already holds data it is cached at once. Otherwise a task is queued on
     * MATLAB to read the data later and cache it then.
     */
    private void setScalarInEditor(final MLArrayRefEditor editor,
                                   final MLArrayRef mlArrayRef) {
        Object data = mlArrayRef.getData();
        if (data != null) {
            editor.setCachedScalar(data);
        } else {
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    editor.setCachedScalar(mlArrayRef.getData());
                }
            });
        }
    }

    /**
     * Objects implementing DynamicBeanInfo supply their own descriptors; any other object is
     * introspected by class. The descriptors are sorted in place by sortKey. Any exception returns
     * whatever array had been obtained so far, which may be the initial empty one.
     */
    private PropertyDescriptor[] getProperties(final Object obj) {
        Class objClass = null;
        BeanInfo objBeanInfo = null;

        PropertyDescriptor[] properties = new PropertyDescriptor[0];

        try {

            if (obj instanceof DynamicBeanInfo) {
                properties = ((DynamicBeanInfo) obj).getDynamicPropertyDescriptors();
                FilterHGProperties(obj.getClass(), properties);
            } else {

                if (obj != null) {
                    objClass = obj.getClass();
                }
                if (objClass != null) {
                    objBeanInfo = Introspector.getBeanInfo(objClass);
                }

                if (objBeanInfo != null) {
                    properties = objBeanInfo.getPropertyDescriptors();
                    FilterHGProperties(objClass, properties);
                }
            }

            if (properties != null) {
                sortProperties(properties);
            }
        } catch (Exception exc) {
        }
        return properties;

    }

    /**
     * For UDDObject types, a UIContextMenu property of type HGHandle gets its editor class set by
     * name. If that editor class cannot be loaded, the descriptor is left unchanged. Descriptors
     * are changed in place.
     */
    private void FilterHGProperties(Class type, PropertyDescriptor[] propDesc) {
        if (UDDObject.class.isAssignableFrom(type)) {
            for (int i = 0; i < propDesc.length; i++) {
                if (propDesc[i].getName().equals("UIContextMenu") &&
                    propDesc[i].getPropertyType().getName().equals("com.mathworks.hg.types.HGHandle")) {

                    Class ctxPropEditor = null;
                    try {
                        ctxPropEditor = Class.forName("com.mathworks.hg.types.ContextMenuPropertyEditor");
                    } catch (ClassNotFoundException e) {
                    }
                    if (ctxPropEditor != null) {
                        propDesc[i].setPropertyEditorClass(ctxPropEditor);
                    }
                }
            }
        }
    }

    /**
     * Uses the descriptor's "BeanUtils.SortKey" attribute when present; otherwise the lower-cased
     * display name, so "Color" with no key sorts as "color".
     */
    private String sortKey(PropertyDescriptor p) {
        String key = (String) p.getValue("BeanUtils.SortKey");

        if (key == null) {
            key = (String) p.getDisplayName().toLowerCase();
        }

        return key;
    }

    private int compare(PropertyDescriptor p1, PropertyDescriptor p2) {
        String key1 = sortKey(p1);
        String key2 = sortKey(p2);

        return key1.compareTo(key2);
    }

    /**
     * Selection sort, quadratic in the list length. Example: keys [c, a, b]: i=0 swaps in a giving
     * [a, c, b], i=1 swaps in b giving [a, b, c], and i=2 swaps c with itself.
     */
    private void sortProperties(PropertyDescriptor[] p) {
        // in-place selection sort by sort key

        PropertyDescriptor save = null;
        for (int i = 0; i < p.length; i++) {
            int min = i;
            for (int j = i + 1; j < p.length; j++) {
                if (compare(p[j], p[min]) < 0) {
                    min = j;
                }
            }
            save = p[min];
            p[min] = p[i];
            p[i] = save;
        }
    }

    /**
     * Two descriptors match when their display names agree ignoring case, their type names agree,
     * and both have editors of the same class with equal tags in the same order. If either side
     * has no editor, they never match. Each call builds two fresh editors through getEditor, and
     * both get this target as a listener.
     */
    private boolean propertiesMatch(PropertyDescriptor p1, PropertyDescriptor p2) {
        String name1 = p1.getDisplayName().toLowerCase();
        String name2 = p2.getDisplayName().toLowerCase();
        String class1 = "unknown";
        String class2 = "unknown";
        PropertyEditor editor1, editor2;
        String editorClass1 = NULL_VALUE, editorClass2 = NULL_VALUE;
        String[] tags1 = null, tags2 = null;
        boolean sameEditor = true;

        if (p1.getPropertyType() != null) {
            class1 = p1.getPropertyType().getName();
        }
        if (p2.getPropertyType() != null) {
            class2 = p2.getPropertyType().getName();
        }

        editor1 = getEditor(p1);
        editor2 = getEditor(p2);

        if (editor1 != null) {
            editorClass1 = editor1.getClass().getName();
            tags1 = editor1.getTags();
        }
        if (editor2 != null) {
            editorClass2 = editor2.getClass().getName();
            tags2 = editor2.getTags();
        }

        if ((editor1 == null) || (editor2 == null)) {
            sameEditor = false;
        } else if (!editorClass1.equals(editorClass2)) {
            sameEditor = false;
        } else if (((tags1 == null) ^ (tags2 == null))) {
            sameEditor = false;
        } else if ((tags1 != null) && (tags2 != null)) {
            if (tags1.length != tags2.length) {
                sameEditor = false;
            } else {
                int i = 0;
                while (sameEditor && (i < tags1.length)) {
                    if (!tags1[i].equals(tags2[i])) {
                        sameEditor = false;
                    }
                    i++;
                }
            }
        }

        return name1.equals(name2) && class1.equals(class2) && sameEditor;
    }

    /**
     * Keeps only properties whose type is known and is not a DynamicBeanInfo type. Descriptors
     * with a null property type are dropped as well. A null input is returned as is.
     */
    PropertyDescriptor[] removeDynamicProperties(PropertyDescriptor[] properties) {
        if (properties != null) {
            Vector v = new Vector(properties.length);
            int i;
            Class propClass;
            for (i = 0; i < properties.length; i++) {
                propClass = properties[i].getPropertyType();
                if (propClass != null) {
                    if (!DynamicBeanInfo.class.isAssignableFrom(propClass)) {
                        v.addElement(properties[i]);
                    }
                }
            }
            PropertyDescriptor[] filtered = new PropertyDescriptor[v.size()];
            v.copyInto(filtered);
            return filtered;
        } else {
            return properties;
        }

    }

    /**
     * Returns the descriptors unchanged.
     */
    PropertyDescriptor[] filterProperties(PropertyDescriptor[] propertyDescriptors) {
        return propertyDescriptors;
    }

    /**
     * A property is kept only if it lacks the "BeanUtils.NoInspectKey" attribute and is not
     * hidden, or hidden properties are being shown. The kept descriptors keep their order.
     */
    PropertyDescriptor[] removeNoInspectProperties(PropertyDescriptor[] properties) {
        List nonInspectedProperties = new ArrayList();
        for (PropertyDescriptor property : properties) {
            boolean inspected = (property.getValue("BeanUtils.NoInspectKey") == null);
            boolean hiddenInDisplay = property.isHidden() && !fShowHidden;
            if (inspected && !hiddenInDisplay) {
                nonInspectedProperties.add(property);
            }
        }
        return (PropertyDescriptor[]) nonInspectedProperties.toArray(new PropertyDescriptor[0]);
    }

    /**
     * Walks both lists and keeps p1's descriptor for each pair that propertiesMatch accepts. When
     * p1's name sorts before p2's, i moves on. Otherwise j moves on, and at p2's last entry i
     * moves on while j restarts at 0. Example: [a, b, c] against [b, c]: a is skipped as a < b,
     * then b and c match, giving [b, c]. The result holds at most as many entries as the shorter
     * list.
     */
    private PropertyDescriptor[] mergeProperties(PropertyDescriptor p1[], PropertyDescriptor p2[]) {
        PropertyDescriptor[] result = new PropertyDescriptor[Math.min(p1.length, p2.length)];
        int resI = 0, i = 0, j = 0;

        while ((i < p1.length) && (j < p2.length)) {
            String name1 = p1[i].getDisplayName().toLowerCase();
            String name2 = p2[j].getDisplayName().toLowerCase();

            if (propertiesMatch(p1[i], p2[j])) {
                result[resI++] = p1[i];
                i++;
                j++;
            } else if (name1.compareTo(name2) < 0) {

                i++;
            } else {
                if (((i < p1.length) && (j + 1) >= p2.length)) {
                    i++;
                    j = 0;
                } else {
                    j++;
                }
            }
        }

        // Trims the result to the matches found; if there were none, an empty array is returned.
        PropertyDescriptor[] resultCompacted = new PropertyDescriptor[resI];
        if ((resI) > 0) {
            System.arraycopy(result, 0, resultCompacted, 0, resI);
        }
        return resultCompacted;
    }

    /**
     * Picks an editor in this order: an instance of the descriptor's own editor class; else the
     * PropertyEditorManager editor for the property type; and a custom editor from EditorManager
     * replaces either if one is returned. The chosen editor is given the selected objects, the
     * enclosing frame and any attached data, and this target is registered as its listener.
     */
    private PropertyEditor getEditor(PropertyDescriptor prop) {
        Class editorClass = null;
        PropertyEditor editor = null;

        if (prop != null) {
            Class propClass = prop.getPropertyType();
            editorClass = prop.getPropertyEditorClass();

            if (editorClass != null) {
                try {
                    editor = (PropertyEditor) editorClass.newInstance();
                } catch (Exception exc) {
                    // A failed instantiation is printed, and the lookup by property type is tried
                    // instead.
                    System.out.println(exc);
                }
            }

            if (editor == null) {
                if (propClass != null) {
                    editor = PropertyEditorManager.findEditor(propClass);
                }
            }

            PropertyEditor customEditor = EditorManager.getCustomEditor(fObjects[0], prop, editor);
            if (customEditor != null) {
                editor = customEditor;
            }

            if (editor != null) {
                if (fObjects != null && fObjects.length > 0) {
                    MWPropertyEditorUtils.setEditObject(editor, fObjects);
                }
                // May pass null when the table is not inside a Frame.
                MWPropertyEditorUtils.setFrame(editor, getParentFrame(fTreeTable));

                if (MWPropertyEditorUtils.hasAttachedData(editor)) {
                    MWPropertyEditorUtils.setData(editor, prop.getValue(MWPropertyEditorUtils.getDataKey(editor)));
                }
                editor.addPropertyChangeListener(this);
            }

        }
        return editor;
    }

    /**
     * Climbs the parent chain; returns null when the component is null or no Frame is found.
     */
    private Frame getParentFrame(final Component component) {
        Component comp = component;
        while (comp != null && !(comp instanceof Frame)) {
            comp = comp.getParent();
        }
        if (comp instanceof Frame) {
            return (Frame) comp;
        } else {
            return null;
        }
    }

    /**
     * Finds a descriptor for the class by comparing display names ignoring case. Returns null when
     * the class was never recorded or the name is absent.
     */
    private PropertyDescriptor getDescriptor(Class cls, String propName) {
        String property = propName.toLowerCase();
        PropertyDescriptor prop = null;

        String className = cls.getName();
        PropertyDescriptor[] propList = (PropertyDescriptor[]) fProperties.get(className);

        if (propList != null) {
            for (int i = 0; i < propList.length; i++) {
                if (propList[i].getDisplayName().toLowerCase().equals(property)) {
                    prop = propList[i];
                    break;
                }
            }
        }

        return prop;
    }

    /**
     * Calls the getter with no arguments. For an indexed target it takes element fIndex of the
     * array result. Any failure, such as a cast or a bounds error, yields null.
     */
    private Object getPropertyValue(Object obj, PropertyDescriptor prop) {
        Object returnValue = null;
        Method getMethod = prop.getReadMethod();
        Object args[] = {};

        if (getMethod != null) {
            try {

                returnValue = getMethod.invoke(obj, args);
                if (fIndex != NO_INDEX) {
                    returnValue = ((Object[]) returnValue)[fIndex];
                }
            } catch (Exception exc1) {
            }
        }
        return returnValue;
    }

    /**
     * Only double[] values change, and they change in place: every element becomes the result of
     * cleanDouble. Other values are left untouched.
     */
    private void cleanNumericData(Object value) {
        if (value instanceof double[]) {
            double[] values = (double[]) value;
            for (int i = 0; i < values.length; i++) {
                values[i] = cleanDouble(values[i]);
            }
        }
    }

    /**
     * Returns the double parsed from the LONG formatter's text for val.
     */
    private double cleanDouble(double val) {
        if (fFormat == null) {
            fFormat = FormatIdentifier.LONG.getEditorIdentifier().getFormatter();
        }
        Double newDouble = new Double(fFormat.format(new Double(val)));
        return newDouble.doubleValue();
    }

    /**
     * Reads the named property from the first object and compares each later value with equals. At
     * the first difference it stops and returns null with mixed set. Example: values 1, 1, 2 give
     * (null, true) at the third object. A null first value followed by a non-null one also gives
     * (null, true). All nulls give (null, false).
     */
    MultiValue getMultiValue(String mergedPropDesc) {
        Object rValue = null;
        Object currentValue;
        boolean mixed = false;
        PropertyDescriptor matchingProp;

        if (fObjects != null && fObjects.length >  0) {
            matchingProp = getDescriptor(fObjects[0].getClass(),mergedPropDesc);
            rValue = getPropertyValue(fObjects[0], matchingProp);
            cleanNumericData(rValue);

            for (int j = 1; j < fObjects.length; j++) {
                matchingProp = getDescriptor(fObjects[j].getClass(),mergedPropDesc);
                currentValue = getPropertyValue(fObjects[j], matchingProp);

                if (rValue == null) {
                    if (currentValue != null) {
                        mixed = true;
                        break;
                    }
                } else if ((currentValue == null) || (!currentValue.equals(rValue))) {
                    rValue = null;
                    mixed = true;
                    break;
                }
            }
        }

        return new MultiValue(rValue, mixed);
    }

    String getPropertyName(){
       return fPropertyName;
    }

    void updateValues() {
    }

    private Object[] getValuesAsArray(String propertyName){
       return getValuesAsArray(propertyName, NO_INDEX);
    }

    /**
     * Must run on the MATLAB thread. Builds a child target whose objects are this property's
     * values on the selected objects. The child's constructor pulls values straight away, since it
     * runs on the MATLAB thread. Returns null when there are no objects or the first is null.
     */
    PropertyTarget getValues_MatlabThread(String propertyName) {
        //if might need to take into account the scenario when
        // a. nothing is selected
        // b. mixed objects are selected
        PropertyTarget child = null;
        assert NativeMatlab.nativeIsMatlabThread();
        if(fObjects != null && fObjects[0] != null){
          child = new PropertyTarget( getValuesAsArray(propertyName), fTreeTable,
                                      getRegistry(), this, propertyName, fShowHidden);
        }
        return child;
    }

    /**
     * Returns an empty array when there are no objects or the first is null. Otherwise it returns
     * one entry per selected object. Entries stay null when the first object's class has no such
     * property or no editor. A fresh editor is built with its listener detached. When it can
     * expand, each raw value is passed through it, and the result of getIntrospectableValue is
     * stored instead.
     */
    private  Object[] getValuesAsArray(String propertyName, int index){
       Object objectArray[] = new Object[0];
       Object args[] = new Object[0];

       if(fObjects != null && fObjects[0] != null){
          objectArray = new Object[fObjects.length];

          PropertyDescriptor getPropertyDescr = getDescriptor(fObjects[0].getClass(), propertyName);
          if (getPropertyDescr != null) {
             PropertyEditor editor = getEditor(getPropertyDescr);
             if(editor != null){
               editor.removePropertyChangeListener(this);

               for (int i = 0; i < fObjects.length; i++) {

                  PropertyDescriptor getProperty = getDescriptor(fObjects[i].getClass(), propertyName);
                  Method getMethod = getProperty.getReadMethod();

                  try {
                     objectArray[i] = getMethod.invoke(fObjects[i], args);
                     if (index != NO_INDEX) {
                       // Indexed read: the getter returns an array, and only element index is kept
                       // for this object.
                       objectArray[i] = ((Object[]) objectArray[i])[index];
                     }
                  } catch (Exception exc1) {
                     // A getter, cast or bounds failure leaves this object's entry null.
                     objectArray[i] = null;
                  }

                  if(MWPropertyEditorUtils.canExpand(editor)){
                     try{
                        editor.setValue(objectArray[i]);
                     }
                     catch(Exception e){}

                     objectArray[i] = MWPropertyEditorUtils.getIntrospectableValue(editor);
                  }
               }
             }
          }
       }

       return objectArray;
    }

    /**
     * Like the non-indexed version, but the child targets element index of an array-valued
     * property and keeps that index for later pulls and writes.
     */
    PropertyTarget getValues_MatlabThread(String propertyName, int index) {
        //if might need to take into account the scenario when
        // a. nothing is selected
        // b. mixed objects are selected
        PropertyTarget child = null;
        assert NativeMatlab.nativeIsMatlabThread();
        if(fObjects != null && fObjects[0] != null){
          Object objects[] = getValuesAsArray(propertyName, index);
          child = new PropertyTarget( objects, fTreeTable,
                                      getRegistry(), this, propertyName, fShowHidden, index);
        }
        return child;
    }


    public Object[] getObjects() {
        return fObjects;
    }

    /**
     * Counts all editor slots, including null ones for unreadable properties.
     */
    int getPropertyCount() {
        return fEditors.length;
    }

    /**
     * Length of the array value of the named property on the first object; 0 when that value is
     * null.
     */
    int getIndexCount(String propertyName) {

        Object objects[] = (Object[]) getValuesAsArray(propertyName);

        if (objects != null && objects[0] != null) {
            return ((Object[]) objects[0]).length;
        } else {
            return 0;
        }

    }

    void setFilter(Object filter) {
    }

    /**
     * Call before walking the editors again with hasMoreProperties and nextProperty.
     */
    void resetEnumeration() {
        fEnumCounter = 0;
    }

    /**
     * Returns the slot at the cursor and advances it. The slot can be null for an unreadable
     * property.
     */
    NamedEditor nextProperty() {
        if (fEditors != null) {
            return fEditors[fEnumCounter++];
        } else {
            return null;
        }
    }

    boolean hasMoreProperties() {
        if (fEditors != null) {
            return fEnumCounter < fEditors.length;
        } else {
            return false;
        }
    }

    public int getIndex() {
        return fIndex;
    }

    /**
     * Changes which array element getPropertyValue picks; the editors see it on the next pull.
     */
    public void setIndex(int index){
        fIndex = index;
    }

    /**
     * An editor source means the user changed a value. The editor's slot is found by identity, and
     * the value is written to each selected object through that object's own setter. A
     * PropertyTarget source is a non-indexed child reporting a nested write. The child's updated
     * object is taken at the position carried as the propagation id, converted back through an
     * expandable editor if there is one, and written onto the matching object here. That write's
     * follow-up then reports to this target's parent in turn, so the change climbs to the root.
     */
    public void propertyChange(final PropertyChangeEvent evt) {

        Object eventSource = evt.getSource();

        if (eventSource instanceof PropertyEditor) {
            PropertyEditor editor = (PropertyEditor) eventSource;
            int i = 0;
            // Editors are compared by identity, and null slots are skipped.
            while (i < fEditors.length && (fEditors[i] == null || editor != fEditors[i].getEditor())) {
                i++;
            }

            if (editor == fEditors[i].getEditor()) {
                for (int j = 0; j < fObjects.length; j++) {
                    PropertyDescriptor property = getDescriptor(fObjects[j].getClass(), fEditors[i].getName());
                    final Method setMethod = property.getWriteMethod();

                    if (setMethod != null) {
                       final Object[] newCtx = new Object[1];
                       newCtx[0] = editor.getValue();
                       if(newCtx[0] == null) {
                         // A null editor value is written as an empty MLArrayRef.
                         newCtx[0] = new MLArrayRef();
                       }
                       // Each object gets its own follow-up, whose propagation id is that object's
                       // position j. A parent receiving the event uses this id to pick the
                       // matching object.
                       invokeSetter(setMethod, fObjects[j], newCtx,
                                    new PostPropertyChange(fParent, fTreeTable, new Object[] {fObjects[j]}, this, new Integer(j)));
                    }
                }
            }

        } else if (eventSource instanceof PropertyTarget) {
            PropertyTarget descendant = (PropertyTarget) eventSource;
            String name = descendant.getPropertyName();
            // The id is the Integer position set by the child's PostPropertyChange.
            Object id = evt.getPropagationId();

            int i = 0;
            while (i < fEditors.length && ((fEditors[i] == null) || (!fEditors[i].getName().equals(name)))) {
                i++;
            }

            // Only writes from non-indexed children are carried up; indexed children fall through
            // without a write.
            if (i < fEditors.length && descendant.getIndex() == NO_INDEX) {
                Object[] objectArray = descendant.getObjects();
                if(objectArray.length == fObjects.length) {
                  for (int j = 0; j < objectArray.length; j++)  {
                     //this check should be revisted especially for nested method properties
                     if(j == ((Integer) id).intValue()){
                          PropertyEditor editor = fEditors[i].getEditor();
                          final Object propValue;

                          if(MWPropertyEditorUtils.canExpand(editor)){
                              editor.removePropertyChangeListener(this);

                              // Detached so the conversion back through the editor does not start
                              // another write through propertyChange.
                              MWPropertyEditorUtils.setIntrospectableValue(editor, objectArray[j]);
                              propValue = editor.getValue();
                              editor.addPropertyChangeListener(this);
                          }
                          else{
                              propValue = objectArray[j];
                          }
                          final PropertyDescriptor property = getDescriptor(fObjects[j].getClass(), fEditors[i].getName());
                          final Method setMethod = property.getWriteMethod();
                          if (setMethod != null) {
                             final Object[] newCtx = new Object[1];
                             newCtx[0] = propValue;
                             invokeSetter(setMethod, fObjects[j], newCtx,
                                          new PostPropertyChange(fParent, fTreeTable, new Object[] {fObjects[j]}, this, id));
                          }
                      }
                  }
                } else {
                  // With differing lengths the positions cannot be paired, so nothing is written.
                  System.out.println("value & object arrays not of same length");
                }
            }

        }
    }

    /**
     * Queues the setter and then the follow-up on MATLAB with whenMatlabReady, in that order.
     * Exceptions thrown by the setter are ignored.
     */
    private void invokeSetter(final Method requestedSetter, final Object obj,
                              final Object [] ctxForRunnable, final PostPropertyChange chk) {

      final Method finalSetter = requestedSetter;
      final Object finalObj = obj;
      final Object [] finalArgs = ctxForRunnable;

      Runnable r = (new Runnable() {
          public void run() {
              try {
                  finalSetter.invoke(finalObj, finalArgs);
              } catch(Exception ee){
              }
          }
      });

      Matlab.whenMatlabReady(r);
      Matlab.whenMatlabReady(chk);
   }

    /**
     * Its fields fParent and fObjects hide the enclosing target's fields of the same names; inside
     * run they mean the values given to this constructor. getRegistry and fTreeTable still come
     * from the enclosing target.
     */
    private class PostPropertyChange implements Runnable {

        private final PropertyTarget fParent;
        private final JComponent fView;
        private final Object[] fObjects;
        private final PropertyTarget fTarget;
        private final Object fPropagationId;

        private PostPropertyChange(final PropertyTarget parent,
                final JComponent view,
                final Object[] objects,
                final PropertyTarget target,
                Object id) {
            fParent = parent;
            fView = view;
            fObjects = objects;
            fTarget = target;
            fPropagationId = id;
        }

        /**
         * A root target reports the changed objects to the registry. A nested target instead sends
         * its parent an event with fTarget as the source and the propagation id, which makes the
         * parent write the updated value onto its own object. The tree node is refreshed only when
         * this runs on the MATLAB thread. Finally, the distinct Component parents that the
         * registry reports are repainted on the event dispatch thread.
         */
        public void run() {
           ObjectRegistry registry = getRegistry();

           if (fParent == null && registry != null) {
               registry.change(fObjects, fTarget);
           }


           if (fParent != null) {
               PropertyChangeEvent pce = new PropertyChangeEvent(fTarget, null, null, null);

               pce.setPropagationId(fPropagationId);
               fParent.propertyChange(pce);
           }

           if (NativeMatlab.nativeIsMatlabThread() && fTarget.getNode() != null) {
               fTarget.getNode().refreshChildren_MatlabThread();
           }

            if (fObjects != null) {
                Vector redraw = new Vector();
                Object figure = null;

                for (int i = 0; i < fObjects.length; i++) {
                    figure = null;
                    try {
                        // A RuntimeException here leaves figure null, so that object causes no
                        // repaint.
                        figure = getRegistry().getParent(fObjects[i]);
                    } catch (RuntimeException e) {
                    } // do nothing, means not there

                    // Skips parents that are not Components, and parents already added, so each
                    // one is repainted once.
                    if (figure instanceof Component && !redraw.contains(figure)) {
                        redraw.addElement(figure);
                    }
                }

                // repaint the affected parent components on the event dispatch thread
                SwingUtilities.invokeLater(new PostChangeRedraw(redraw));
            }
        }
    }

    /**
     * Runs on the event dispatch thread with the parents collected by PostPropertyChange, then
     * repaints the enclosing target's table if it has one. Per the AWT repaint(long) contract, the
     * 5 asks for the repaint within 5 milliseconds.
     */
    private class PostChangeRedraw implements Runnable {

        private final Vector fRedraws;

        private PostChangeRedraw(final Vector redraws) {
            fRedraws = redraws;
        }

        public void run() {
            for (int i = 0; i < fRedraws.size(); i++) {
                ((Component) fRedraws.elementAt(i)).repaint(5);
            }
            if (fTreeTable != null) {
                fTreeTable.repaint(5);
            }
        }
    }
}//end PropertyTarget
