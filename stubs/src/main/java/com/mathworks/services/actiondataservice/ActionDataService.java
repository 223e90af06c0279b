// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

import com.mathworks.messageservice.MessageServiceFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The actions of one namespace (by id, each with its properties) and the listeners told when one is
 * added, changed or deleted. Executing an action publishes its id and arguments on the channel
 * "namespace/execute", where the side that owns the action runs it.
 */
public class ActionDataService {
    private final String fNamespace;
    private final Map<String, Map<String, Object>> fActions = new LinkedHashMap<String, Map<String, Object>>();
    private final List<ActionDataServiceListener> fListeners = new CopyOnWriteArrayList<ActionDataServiceListener>();

    ActionDataService(String namespace) {
        fNamespace = namespace;
    }

    public synchronized java.util.Map<java.lang.String, java.lang.Object> getProperties(java.lang.String id) {
        Map<String, Object> properties = fActions.get(id);
        return properties == null ? null : new HashMap<String, Object>(properties);
    }

    public void addActionDataServiceListener(com.mathworks.services.actiondataservice.ActionDataServiceListener listener) { fListeners.add(listener); }

    public void executeAction(java.lang.String id, java.util.Map arguments) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", id);
        data.put("arguments", arguments);
        MessageServiceFactory.getMessageService().publish(fNamespace + "/execute", (Object) data);
    }

    public synchronized boolean exists(java.lang.String id) { return fActions.containsKey(id); }

    /** Adds the action with these properties, or sets them on the action there. */
    public void updateAction(java.lang.String id, java.util.Map updates) {
        Map<String, Object> changed = new LinkedHashMap<String, Object>();
        boolean added;
        synchronized (this) {
            Map<String, Object> properties = fActions.get(id);
            added = properties == null;
            if (added) {
                properties = new HashMap<String, Object>();
                fActions.put(id, properties);
            }
            if (updates != null) {
                for (Object o : updates.entrySet()) {
                    Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                    Object old = properties.put(String.valueOf(e.getKey()), e.getValue());
                    if (old == null ? e.getValue() != null : !old.equals(e.getValue())) {
                        changed.put(String.valueOf(e.getKey()), e.getValue());
                    }
                }
            }
        }
        for (ActionDataServiceListener l : fListeners) {
            if (added) {
                l.onActionAdded(id);
            } else {
                for (Map.Entry<String, Object> e : changed.entrySet()) {
                    l.onActionChange(new ActionChangeEvent(id, e.getKey(), e.getValue()));
                }
            }
        }
    }

    public void removeActionDataServiceListener(com.mathworks.services.actiondataservice.ActionDataServiceListener listener) { fListeners.remove(listener); }

    /** Deletes the namespace's actions, telling the listeners, and forgets the namespace. */
    public void dispose() {
        List<String> ids;
        synchronized (this) {
            ids = new java.util.ArrayList<String>(fActions.keySet());
            fActions.clear();
        }
        for (String id : ids) {
            for (ActionDataServiceListener l : fListeners) l.onActionDeleted(id);
        }
        fListeners.clear();
        ActionDataServiceFactory.Namespaces.forget(fNamespace, this);
    }
}
