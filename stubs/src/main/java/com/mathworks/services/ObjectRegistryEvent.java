// Stand-in for the platform's object registry event (com.mathworks.services.ObjectRegistryEvent), written from its callers.
package com.mathworks.services;

/** The objects that a registry change concerns, and the parents they had before it. */
public class ObjectRegistryEvent extends java.util.EventObject {
    private final Object[] fObjects;
    private final Object[] fOldParents;

    public ObjectRegistryEvent(Object source, Object[] objects, Object[] oldParents) {
        super(source);
        fObjects = objects;
        fOldParents = oldParents;
    }

    public Object[] getObjects() { return fObjects; }
    public Object[] getOldParents() { return fOldParents; }
}
