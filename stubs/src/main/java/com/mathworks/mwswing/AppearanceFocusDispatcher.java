// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class AppearanceFocusDispatcher implements java.awt.event.FocusListener {

    private final java.util.List<AppearanceFocusListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<AppearanceFocusListener>();

    public void addAppearanceFocusListener(AppearanceFocusListener listener) {
        fListeners.add(listener);
    }

    public void removeAppearanceFocusListener(AppearanceFocusListener listener) {
        fListeners.remove(listener);
    }

    public void focusGained(java.awt.event.FocusEvent e) {
        for (AppearanceFocusListener l : fListeners) l.appearanceFocusGained(new AppearanceFocusEvent(e));
    }

    public void focusLost(java.awt.event.FocusEvent e) {
        for (AppearanceFocusListener l : fListeners) l.appearanceFocusLost(new AppearanceFocusEvent(e));
    }
}
