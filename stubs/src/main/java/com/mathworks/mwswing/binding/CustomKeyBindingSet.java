// Stand-in for the platform's key binding sets (com.mathworks.mwswing.binding): a user's set of key bindings, written from its callers.
package com.mathworks.mwswing.binding;

/** A key binding set that the user made from another set (its parent). */
public class CustomKeyBindingSet extends KeyBindingSet {
    /** Hears changes of the set. */
    public interface ChangeListener {
        void setChanged();
    }

    private final String fID;
    private final KeyBindingSet fParent;
    private final java.util.List<ChangeListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<ChangeListener>();

    public CustomKeyBindingSet(String id, KeyBindingSet parent, String name) {
        super(name);
        fID = id;
        fParent = parent;
        if (parent != null) copyBindingsFrom(parent);
    }

    public String getID() { return fID; }
    public KeyBindingSet getParent() { return fParent; }
    public void addChangeListener(ChangeListener l) { fListeners.add(l); }
    public void removeChangeListener(ChangeListener l) { fListeners.remove(l); }

    protected void fireChanged() {
        for (ChangeListener l : fListeners) l.setChanged();
    }

    private boolean fModifiedDefault;
    private int fSuspended;
    private boolean fChangedWhileSuspended;

    public boolean isModifiedDefault() { return fModifiedDefault; }

    public void setModifiedDefault(boolean modifiedDefault) { fModifiedDefault = modifiedDefault; }

    /** Holds back change events until {@link #resumeEventFiring}, which sends one if anything changed. */
    public void suspendEventFiring() { fSuspended++; }

    public void resumeEventFiring() {
        if (fSuspended > 0 && --fSuspended == 0 && fChangedWhileSuspended) {
            fChangedWhileSuspended = false;
            fireChanged();
        }
    }

    private void changed() {
        if (fSuspended > 0) fChangedWhileSuspended = true;
        else fireChanged();
    }

    private static KeyStrokeList toList(Object keys) {
        if (keys instanceof KeyStrokeList) return (KeyStrokeList) keys;
        if (keys instanceof javax.swing.KeyStroke[]) return new KeyStrokeList((javax.swing.KeyStroke[]) keys);
        if (keys instanceof javax.swing.KeyStroke) return new KeyStrokeList(new javax.swing.KeyStroke[]{(javax.swing.KeyStroke) keys});
        throw new IllegalArgumentException("Not a key binding: " + keys);
    }

    public void changeFollowsGlobal(Context context, ActionDataID action, boolean follows) {
        if (followsGlobalContext(context, action) == follows) return;
        setFollowsGlobal(context, action, follows);
        changed();
    }

    public void removeGlobalBinding(KeyStrokeList keys, ActionData action) {
        if (bindingList(null, action).remove(keys)) changed();
    }

    public void removeCustomKeyBinding(KeyStrokeList keys, Context context, ActionDataID action) {
        if (bindingList(context, action).remove(keys)) changed();
    }

    /** Adds the binding to the action's global bindings, after those it has. */
    public void addGlobalBindingToExistingEntries(ActionData action, Object keys) {
        java.util.List<KeyStrokeList> l = bindingList(null, action);
        KeyStrokeList k = toList(keys);
        if (!l.contains(k)) { l.add(k); changed(); }
    }

    /** Adds the binding to the action's own bindings in the context. */
    public void addCustomKeyBinding(Context context, ActionDataID action, Object keys) {
        java.util.List<KeyStrokeList> l = bindingList(context, action);
        KeyStrokeList k = toList(keys);
        if (!l.contains(k)) { l.add(k); changed(); }
    }

    /** Puts the given bindings first, in the given order; returns whether the order changed. */
    private boolean prioritize(java.util.List<KeyStrokeList> l, java.util.List<KeyStrokeList> first) {
        java.util.List<KeyStrokeList> order = new java.util.ArrayList<KeyStrokeList>();
        for (KeyStrokeList k : first) if (l.contains(k) && !order.contains(k)) order.add(k);
        for (KeyStrokeList k : l) if (!order.contains(k)) order.add(k);
        if (order.equals(l)) return false;
        l.clear();
        l.addAll(order);
        changed();
        return true;
    }

    public boolean prioritizeGlobalBindings(ActionData action, java.util.List<KeyStrokeList> first) {
        return prioritize(bindingList(null, action), first);
    }

    public boolean prioritizeCustomBindings(Context context, ActionData action, java.util.List<KeyStrokeList> first) {
        return prioritize(bindingList(context, action), first);
    }
}
