// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor's document as the data service holds it: its id, file and text, which the editor's
 * page sends; each change of the text raises the state and tells the document listeners, each
 * change of the file tells the file path listeners.
 */
public class Document {
    public interface DocumentListener {
        void changed();
    }
    public interface FilepathListener {
        void changed();
    }
    private final String fId;
    private String fFilepath = "";
    private String fText = "";
    private int fState;
    private final List<DocumentListener> fDocumentListeners = new CopyOnWriteArrayList<DocumentListener>();
    private final List<FilepathListener> fFilepathListeners = new CopyOnWriteArrayList<FilepathListener>();

    public Document() {
        this("");
    }

    Document(String id) {
        fId = id;
    }

    /** Takes the file and text the editor sends, telling the listeners of what changed. */
    void update(String filepath, String text) {
        boolean moved;
        boolean edited;
        synchronized (this) {
            moved = filepath != null && !filepath.equals(fFilepath);
            edited = text != null && !text.equals(fText);
            if (moved) fFilepath = filepath;
            if (edited) {
                fText = text;
                fState++;
            }
        }
        if (moved) for (FilepathListener l : fFilepathListeners) l.changed();
        if (edited) for (DocumentListener l : fDocumentListeners) l.changed();
    }

    public java.lang.Object addDocumentChangeListener(com.mathworks.services.editordataservice.Document.DocumentListener listener) { fDocumentListeners.add(listener); return listener; }
    public void addFilepathChangeListener(com.mathworks.services.editordataservice.Document.FilepathListener listener) { fFilepathListeners.add(listener); }
    public synchronized int getNumberOfLines() { return fText.split("\n", -1).length; }
    public synchronized java.lang.String getFilepath() { return fFilepath; }
    public void removeDocumentChangeListener(com.mathworks.services.editordataservice.Document.DocumentListener listener) { fDocumentListeners.remove(listener); }
    public void removeFilepathChangeListener(com.mathworks.services.editordataservice.Document.FilepathListener listener) { fFilepathListeners.remove(listener); }
    public synchronized java.lang.String getFilename() { return new java.io.File(fFilepath).getName(); }
    public java.lang.String getUniqueId() { return fId; }
    public synchronized int getState() { return fState; }
    public synchronized java.lang.Object getText() { return fText; }
}
