// Stand-in for the platform's object registry listener (com.mathworks.services.ObjectRegistryListener), written from its callers.
package com.mathworks.services;

public interface ObjectRegistryListener extends java.util.EventListener {
    void objectChanged(ObjectRegistryEvent e);
    void objectUnregistered(ObjectRegistryEvent e);
    void objectRegistered(ObjectRegistryEvent e);
    void objectMoved(ObjectRegistryEvent e);
    void transactionStarted(ObjectRegistryEvent e);
    void transactionEnded(ObjectRegistryEvent e);
}
