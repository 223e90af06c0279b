// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

public class ActionChangeEvent {
    public java.lang.String getActionID() { return null; }
    public java.lang.String getPropertyName() { return null; }
    public java.lang.Object getNewValue() { return null; }
}
