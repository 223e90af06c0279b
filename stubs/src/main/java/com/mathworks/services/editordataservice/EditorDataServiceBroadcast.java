// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

public class EditorDataServiceBroadcast {
    public void updateFeatureData(java.lang.String a0, java.util.Map a1) {  }
    public void registerFeatureResponseHandler(java.lang.String a0, com.mathworks.services.editordataservice.EditorFeature.FeatureResponse a1) {  }
    public void updateFeatureData(java.lang.Object a0, java.util.Map a1, int a2) {  }
}
