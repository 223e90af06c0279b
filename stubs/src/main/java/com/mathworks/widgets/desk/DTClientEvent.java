// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** What happened to a client. */
public class DTClientEvent extends java.util.EventObject {
    public static final int OPENED = 1, CLOSED = 2, ACTIVATED = 3, DEACTIVATED = 4, CLOSING = 5, UNDOCKED = 6, DOCKED = 7, ACTIVATING = 8;
    private final int fType;
    private final Object fData;

    public DTClientEvent(DTClient client, int type) { this(client, type, null); }
    public DTClientEvent(DTClient client, int type, Object data) {
        super(client);
        fType = type;
        fData = data;
    }

    /** The client's component. */
    public java.awt.Component getClient() { return ((DTClient) getSource()).getComponent(); }

    public DTClient getDTClient() { return (DTClient) getSource(); }
    public int getType() { return fType; }
    public Object getData() { return fData; }

    void dispatch(DTClientListener l) {
        switch (fType) {
            case OPENED: l.clientOpened(this); break;
            case CLOSED: l.clientClosed(this); break;
            case ACTIVATED: l.clientActivated(this); break;
            case DEACTIVATED: l.clientDeactivated(this); break;
            case CLOSING: l.clientClosing(this); break;
            case ACTIVATING: l.clientActivating(this); break;
            case UNDOCKED: l.clientUndocked(this); break;
            case DOCKED: l.clientDocked(this); break;
            default: break;
        }
    }
}
