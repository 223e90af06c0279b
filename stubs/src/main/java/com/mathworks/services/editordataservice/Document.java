// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

public class Document {
    public interface DocumentListener {
        void changed();
    }
    public interface FilepathListener {
        void changed();
    }
    public java.lang.Object addDocumentChangeListener(com.mathworks.services.editordataservice.Document.DocumentListener a0) { return null; }
    public void addFilepathChangeListener(com.mathworks.services.editordataservice.Document.FilepathListener a0) {  }
    public int getNumberOfLines() { return 0; }
    public java.lang.String getFilepath() { return null; }
    public void removeDocumentChangeListener(com.mathworks.services.editordataservice.Document.DocumentListener a0) {  }
    public void removeFilepathChangeListener(com.mathworks.services.editordataservice.Document.FilepathListener a0) {  }
    public java.lang.String getFilename() { return null; }
    public java.lang.String getUniqueId() { return null; }
    public int getState() { return 0; }
    public java.lang.Object getText() { return null; }
}
