// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** An empty DTClientListener to extend. */
public class DTClientAdapter implements DTClientListener {
    public void clientActivating(DTClientEvent event) { }
    public void clientActivated(DTClientEvent event) { }
    public void clientClosed(DTClientEvent event) { }
    public void clientClosing(DTClientEvent event) { }
    public void clientDeactivated(DTClientEvent event) { }
    public void clientDocked(DTClientEvent event) { }
    public void clientDocking(DTClientEvent event) { }
    public void clientOpened(DTClientEvent event) { }
    public void clientRelocated(DTClientEvent event) { }
    public void clientUndocked(DTClientEvent event) { }
    public void clientUndocking(DTClientEvent event) { }
    public void clientResized(DTClientEvent event) { }
    public void clientAnchored(DTClientEvent event) { }
    public void clientTornOff(DTClientEvent event) { }
}
