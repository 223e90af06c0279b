// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

public class ActionDataServiceListener {
    public void onActionChange(com.mathworks.services.actiondataservice.ActionChangeEvent event) {  }
    public void onActionAdded(java.lang.String id) {  }
    public void onActionDeleted(java.lang.String id) {  }
}
