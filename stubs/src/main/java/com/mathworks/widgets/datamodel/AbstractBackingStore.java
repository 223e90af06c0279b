// Stand-in for the platform's data model widgets (com.mathworks.widgets.datamodel): listeners and properties of a backing store.
package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;

public abstract class AbstractBackingStore<T> implements BackingStore<T> {
    /** Value of the "backingData" property while nothing backs the data. */
    public static final String BACKING_DATA_EMPTY_VALUE = "";

    /** How a store may talk to the user while it saves. */
    public interface UserInteractionModel {
        boolean areDialogsAllowed();
        void communicateError(String message, String title);
    }

    private final java.beans.PropertyChangeSupport fSupport = new java.beans.PropertyChangeSupport(this);
    private final java.util.List<BackingStoreEventListener<T>> fListeners = new java.util.concurrent.CopyOnWriteArrayList<BackingStoreEventListener<T>>();

    public void addBackingStoreEventListener(BackingStoreEventListener<T> listener) { fListeners.add(listener); }
    public void removeBackingStoreEventListener(BackingStoreEventListener<T> listener) { fListeners.remove(listener); }
    public void addPropertyChangeListener(String property, java.beans.PropertyChangeListener listener) { fSupport.addPropertyChangeListener(property, listener); }
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        fSupport.removePropertyChangeListener(listener);
        for (String p : new String[] {"backingData"}) fSupport.removePropertyChangeListener(p, listener);
    }
    public void removePropertyChangeListener(String property, java.beans.PropertyChangeListener listener) { fSupport.removePropertyChangeListener(property, listener); }
    public void firePropertyChange(String property, Object oldValue, Object newValue) { fSupport.firePropertyChange(property, oldValue, newValue); }

    protected void fireSaved() { for (BackingStoreEventListener<T> l : fListeners) l.backingStoreSaved(this); }
    protected void fireLoaded() { for (BackingStoreEventListener<T> l : fListeners) l.backingStoreLoaded(this); }

    public boolean shouldSaveOnClose(T data) { return true; }
    public String getPreferredContentType(String defaultContentType) { return defaultContentType; }
}
