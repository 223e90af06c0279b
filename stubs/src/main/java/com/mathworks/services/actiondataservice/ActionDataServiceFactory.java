// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

public interface ActionDataServiceFactory {
    static com.mathworks.services.actiondataservice.ActionDataService createClientActionDataService(java.lang.String a0) { return null; }
}
