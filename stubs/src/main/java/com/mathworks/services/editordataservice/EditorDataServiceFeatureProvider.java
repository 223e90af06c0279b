// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

public interface EditorDataServiceFeatureProvider {
    boolean isApplicable(com.mathworks.services.editordataservice.Document document);
    com.mathworks.services.editordataservice.EditorFeature createFeature(com.mathworks.services.editordataservice.EditorDataServiceBroadcast broadcast, com.mathworks.services.editordataservice.Document document);
    int priority();
}
