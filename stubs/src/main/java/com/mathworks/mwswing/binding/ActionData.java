// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class ActionData {

    private final String fId;

    public ActionData(String id) {
        fId = id;
    }

    public String getId() {
        return fId;
    }

    public String toString() {
        return fId;
    }
    public java.lang.String getID() { return null; }
}
