// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

public class EditorFeature {
    /** Answers the requests that the JavaScript editor sends to a feature. */
    public interface FeatureResponse {
        java.util.Map<String, Object> handle(java.util.Map<String, Object> requestData);
    }
    public java.lang.Object getFeatureId() { return null; }
    public boolean shouldShowDialog(java.io.File file) { return false; }
    public java.io.File getNewFilenameForBadFilename(java.io.File file, java.lang.String title, java.lang.Object parent) { return null; }
    public void dispose() {  }
}
