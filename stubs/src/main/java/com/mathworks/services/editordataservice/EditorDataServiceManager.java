// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

public class EditorDataServiceManager {
    private static final EditorDataServiceManager INSTANCE = new EditorDataServiceManager();
    public static com.mathworks.services.editordataservice.EditorDataServiceManager getInstance() { return INSTANCE; }
    public com.mathworks.util.Disposable createNewEditorDataService(java.lang.String a0) { return null; }
    public void initialize() {  }
}
