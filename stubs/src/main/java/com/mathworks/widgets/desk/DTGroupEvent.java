// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** What happened to a group. */
public class DTGroupEvent extends java.util.EventObject {
    public static final int OPENED = 1, CLOSED = 2, ACTIVATED = 3, DEACTIVATED = 4, CLOSING = 5, DOCKED = 6, UNDOCKED = 7;
    private final int fType;
    private final Object fData;

    public DTGroupEvent(DTGroup group, int type) { this(group, type, null); }
    public DTGroupEvent(DTGroup group, int type, Object data) {
        super(group);
        fType = type;
        fData = data;
    }

    public DTGroup getGroup() { return (DTGroup) getSource(); }
    public int getType() { return fType; }
    public Object getData() { return fData; }

    void dispatch(DTGroupListener l) {
        switch (fType) {
            case OPENED: l.groupOpened(this); break;
            case CLOSED: l.groupClosed(this); break;
            case ACTIVATED: l.groupActivated(this); break;
            case DEACTIVATED: l.groupDeactivated(this); break;
            case CLOSING: l.groupClosing(this); break;
            case DOCKED: l.groupDocked(this); break;
            case UNDOCKED: l.groupUndocked(this); break;
            default: break;
        }
    }
}
