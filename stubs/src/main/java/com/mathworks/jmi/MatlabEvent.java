// Stand-in for the host engine's event (com.mathworks.jmi), written from its callers.
package com.mathworks.jmi;

/** An engine event: its type (3 = a request completed), the request's status and its result. */
public class MatlabEvent extends java.util.EventObject {
    public static final int COMPLETION = 3;

    private final int fEventType;
    private final int fStatus;
    private final Object fResult;

    public MatlabEvent(int eventType, int status, Object result) {
        super(Matlab.class);
        fEventType = eventType;
        fStatus = status;
        fResult = result;
    }

    public int getEventType() {
        return fEventType;
    }

    public int getStatus() {
        return fStatus;
    }

    public Object getResult() {
        return fResult;
    }
}
