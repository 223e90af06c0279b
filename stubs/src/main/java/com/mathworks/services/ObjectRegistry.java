// Stand-in for the platform's object registry (com.mathworks.services.ObjectRegistry), written from its callers: the objects selected for inspection, and the listeners told when the selection or an object changes.
package com.mathworks.services;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectRegistry implements ItemSelectable {
    private static ObjectRegistry sRegistry;
    private static ObjectRegistry sLayoutRegistry;

    private final List<ItemListener> fItemListeners = new CopyOnWriteArrayList<ItemListener>();
    private final List<ObjectRegistryListener> fListeners = new CopyOnWriteArrayList<ObjectRegistryListener>();
    private volatile Object[] fSelected;

    /** The global registry. */
    public static synchronized ObjectRegistry getRegistry() {
        if (sRegistry == null) sRegistry = new ObjectRegistry();
        return sRegistry;
    }

    /** The registry of the desktop layout's selection (the one the property inspector shows). */
    public static synchronized ObjectRegistry getLayoutRegistry() {
        if (sLayoutRegistry == null) sLayoutRegistry = new ObjectRegistry();
        return sLayoutRegistry;
    }

    public Object[] getSelectedObjects() {
        return fSelected;
    }

    public void setSelected(Object[] objects, boolean selected) {
        setSelected(objects, selected, false);
    }

    /**
     * Selects (or, with selected false, deselects) the objects and tells the item listeners; with
     * notifyUnchanged false an unchanged selection is not announced again.
     */
    public void setSelected(Object[] objects, boolean selected, boolean notifyUnchanged) {
        Object[] old = fSelected;
        fSelected = selected ? objects : null;
        if (!notifyUnchanged && java.util.Arrays.equals(old, fSelected) && old != null) return;
        fireItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, objects,
                selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    /** Hands the event (null for a cleared selection) to the item listeners. */
    public void fireItemEvent(ItemEvent event) {
        for (ItemListener l : fItemListeners) l.itemStateChanged(event);
    }

    /** Tells the listeners that the objects were changed by the source. */
    public void change(Object[] objects, Object source) {
        ObjectRegistryEvent e = new ObjectRegistryEvent(source, objects, new Object[0]);
        for (ObjectRegistryListener l : fListeners) l.objectChanged(e);
    }

    /** The container that holds the object, for a component; else null. */
    public Object getParent(Object object) {
        return object instanceof Component ? ((Component) object).getParent() : null;
    }

    public void addItemListener(ItemListener l) { fItemListeners.add(l); }
    public void removeItemListener(ItemListener l) { fItemListeners.remove(l); }
    public void addObjectRegistryListener(ObjectRegistryListener l) { fListeners.add(l); }
    public void removeObjectRegistryListener(ObjectRegistryListener l) { fListeners.remove(l); }
}
