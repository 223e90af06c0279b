// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel;

import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a peer model: named properties, whose changes are told to "propertySet" listeners
 * with the data {key, oldValue, newValue}, and events that the node's peer (the client) and this
 * side send each other.
 */
public class PeerNode {
    private final Map<String, Object> fProperties = new ConcurrentHashMap<String, Object>();
    private final Map<String, List<Observer>> fListeners = new ConcurrentHashMap<String, List<Observer>>();
    private final Map<String, List<Observer>> fPeerListeners = new ConcurrentHashMap<String, List<Observer>>();

    public Object getProperty(String key) {
        return fProperties.get(key);
    }

    public boolean hasProperty(String key) {
        return fProperties.containsKey(key);
    }

    private final List<PeerNode> fChildren = new CopyOnWriteArrayList<PeerNode>();
    private String fType = "";

    /** Adds a child node of a type, with its first properties. */
    public PeerNode addChild(String type, Map<String, Object> properties) {
        PeerNode child = new PeerNode();
        child.fType = type;
        if (properties != null)
            child.fProperties.putAll(properties);
        fChildren.add(child);
        return child;
    }

    public List<PeerNode> getChildren() {
        return fChildren;
    }

    public String getType() {
        return fType;
    }

    public void setProperty(String key, Object value) {
        Object old = value == null ? fProperties.remove(key) : fProperties.put(key, value);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("key", key);
        data.put("oldValue", old);
        data.put("newValue", value);
        fire(fListeners, new Event("propertySet", this, data));
    }

    public void addEventListener(String type, Observer observer) {
        fListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<Observer>()).add(observer);
    }

    public void removeEventListener(String type, Observer observer) {
        List<Observer> l = fListeners.get(type);
        if (l != null) l.remove(observer);
    }

    /** Listens to the events that the node's peer sends. */
    public void addPeerEventListener(String type, Observer observer) {
        fPeerListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<Observer>()).add(observer);
    }

    public void removePeerEventListener(String type, Observer observer) {
        List<Observer> l = fPeerListeners.get(type);
        if (l != null) l.remove(observer);
    }

    /** Sends an event to the node's peer (to this side's peer listeners in this process). */
    public void dispatchPeerEvent(String type, PeerNode target, Map<String, Object> data) {
        fire(fPeerListeners, new Event(type, target, data));
    }

    private static void fire(Map<String, List<Observer>> listeners, Event e) {
        List<Observer> l = listeners.get(e.getType());
        if (l != null)
            for (Observer o : l) o.handle(e);
    }
}
