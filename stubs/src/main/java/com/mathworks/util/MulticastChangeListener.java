// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A change listener that passes each event on to all the listeners added to it. */
public class MulticastChangeListener implements ChangeListener {
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    public boolean isEmpty() {
        return fListeners.isEmpty();
    }

    /** Drops all the listeners. */
    public void dispose() {
        fListeners.clear();
    }

    public void stateChanged(ChangeEvent event) {
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }
}
