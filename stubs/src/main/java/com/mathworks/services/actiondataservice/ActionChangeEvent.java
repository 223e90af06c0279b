// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

/** One property of one action took a new value. */
public class ActionChangeEvent {
    private final String fActionID;
    private final String fPropertyName;
    private final Object fNewValue;

    public ActionChangeEvent(String actionID, String propertyName, Object newValue) {
        fActionID = actionID;
        fPropertyName = propertyName;
        fNewValue = newValue;
    }

    public java.lang.String getActionID() { return fActionID; }
    public java.lang.String getPropertyName() { return fPropertyName; }
    public java.lang.Object getNewValue() { return fNewValue; }
}
