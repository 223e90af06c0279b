// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

public class ActionDataServiceListener {
    public void onActionChange(com.mathworks.services.actiondataservice.ActionChangeEvent a0) {  }
    public void onActionAdded(java.lang.String a0) {  }
    public void onActionDeleted(java.lang.String a0) {  }
}
