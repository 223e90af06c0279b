// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class PrefEvent {

    private final Object fSource;
    private final String fPrefKey;
    private final int fType;

    public PrefEvent(Object source, String prefKey, int type) {
        fSource = source;
        fPrefKey = prefKey;
        fType = type;
    }

    public Object getSource() {
        return fSource;
    }

    public String getPrefKey() {
        return fPrefKey;
    }

    public int getEventType() {
        return fType;
    }

    public int getType() {
        return fType;
    }
}
