// Stand-in for the host engine's event manager (com.mathworks.mvm.eventmgr): listeners per event class, really called when the engine fires.
package com.mathworks.mvm.eventmgr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventMgr {
    private static final EventMgr sInstance = new EventMgr();
    private final Map<Class<?>, List<MvmListener<?>>> fListeners = new ConcurrentHashMap<>();

    private EventMgr() {
    }

    public static EventMgr get() {
        return sInstance;
    }

    public <T> void addMvmListener(MvmListener<T> listener, Class<T> eventClass) {
        fListeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public <T> void removeMvmListener(MvmListener<T> listener, Class<T> eventClass) {
        List<MvmListener<?>> l = fListeners.get(eventClass);
        if (l != null) l.remove(listener);
    }

    /** Tells every listener of the event's class (listeners may remove themselves while being told). */
    @SuppressWarnings("unchecked")
    public void fire(Object event) {
        List<MvmListener<?>> l = fListeners.get(event.getClass());
        if (l == null) return;
        for (MvmListener<?> listener : l) ((MvmListener<Object>) listener).mvmChanged(event);
    }
}
