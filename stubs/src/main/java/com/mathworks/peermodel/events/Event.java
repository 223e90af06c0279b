// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel.events;

import java.util.Map;

/** An event of a peer node: its type and its data. */
public class Event {
    private final String fType;
    private final Object fTarget;
    private final Map<String, Object> fData;

    public Event(String type, Object target, Map<String, Object> data) {
        fType = type;
        fTarget = target;
        fData = data;
    }

    public String getType() {
        return fType;
    }

    public Object getTarget() {
        return fTarget;
    }

    public Map<String, Object> getData() {
        return fData;
    }
}
