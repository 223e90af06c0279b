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
    }

    public String getID() { return fID; }
    public KeyBindingSet getParent() { return fParent; }
    public void addChangeListener(ChangeListener l) { fListeners.add(l); }
    public void removeChangeListener(ChangeListener l) { fListeners.remove(l); }

    protected void fireChanged() {
        for (ChangeListener l : fListeners) l.setChanged();
    }
}
