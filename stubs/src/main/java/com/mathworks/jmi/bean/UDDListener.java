// Stand-in for the host engine's listener to an engine-side object's event (com.mathworks.jmi.bean.UDDListener), written from its subclasses.
package com.mathworks.jmi.bean;

public abstract class UDDListener {
    private volatile boolean fEnabled = true;
    private volatile boolean fDisposed;

    protected UDDListener(UDDObject client, UDDObject source, String eventName) {
    }

    protected UDDListener(UDDObject client, UDDObject[] sources, String eventName) {
    }

    protected UDDListener(UDDObject source, String eventName) {
    }

    /** Told of the event: the object that raised it and the event's data. */
    public void execute(UDDObject eventSource, UDDObject eventData) {
    }

    public boolean isEnabled() {
        return fEnabled && !fDisposed;
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    /** Stops listening for good. */
    public void dispose() {
        fDisposed = true;
    }
}
