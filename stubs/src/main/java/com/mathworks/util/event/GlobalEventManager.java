// Stand-in for the platform's global event bus (com.mathworks.util.event), written from its callers.
package com.mathworks.util.event;

public class GlobalEventManager {

    private static final java.util.Map<String, java.util.List<GlobalEventListener>> sListeners = new java.util.concurrent.ConcurrentHashMap<String, java.util.List<GlobalEventListener>>();

    public static void addListener(String event, GlobalEventListener l) {
        sListeners.computeIfAbsent(event, k -> new java.util.concurrent.CopyOnWriteArrayList<GlobalEventListener>()).add(l);
    }

    public static void removeListener(String event, GlobalEventListener l) {
        java.util.List<GlobalEventListener> list = sListeners.get(event);
        if (list != null) list.remove(l);
    }

    /** Calls the listeners of the event (e.g. "shutdown"). */
    public static void fireEvent(String event) {
        java.util.List<GlobalEventListener> list = sListeners.get(event);
        if (list != null) for (GlobalEventListener l : list) l.actionPerformed(event);
    }
}
