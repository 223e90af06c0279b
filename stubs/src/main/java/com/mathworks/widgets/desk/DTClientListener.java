// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Hears what happens to a client. */
public interface DTClientListener extends java.util.EventListener {
    void clientActivating(DTClientEvent event);
    void clientActivated(DTClientEvent event);
    void clientClosed(DTClientEvent event);
    void clientClosing(DTClientEvent event);
    void clientDeactivated(DTClientEvent event);
    void clientDocked(DTClientEvent event);
    void clientDocking(DTClientEvent event);
    void clientOpened(DTClientEvent event);
    void clientRelocated(DTClientEvent event);
    void clientUndocked(DTClientEvent event);
    void clientUndocking(DTClientEvent event);
    void clientResized(DTClientEvent event);
}
