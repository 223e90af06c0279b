// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

public class ActionDataService {
    public java.util.Map<java.lang.String, java.lang.Object> getProperties(java.lang.String a0) { return null; }
    public void addActionDataServiceListener(com.mathworks.services.actiondataservice.ActionDataServiceListener a0) {  }
    public void executeAction(java.lang.String a0, java.util.Map a1) {  }
    public boolean exists(java.lang.String a0) { return false; }
    public void updateAction(java.lang.String a0, java.util.Map a1) {  }
    public void removeActionDataServiceListener(com.mathworks.services.actiondataservice.ActionDataServiceListener a0) {  }
    public void dispose() {  }
}
