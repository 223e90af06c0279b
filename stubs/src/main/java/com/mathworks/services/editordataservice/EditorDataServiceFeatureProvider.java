// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

public interface EditorDataServiceFeatureProvider {
    boolean isApplicable(com.mathworks.services.editordataservice.Document a0);
    com.mathworks.services.editordataservice.EditorFeature createFeature(com.mathworks.services.editordataservice.EditorDataServiceBroadcast a0, com.mathworks.services.editordataservice.Document a1);
    int priority();
}
