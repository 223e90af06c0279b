// Stand-in for the platform's file services (com.mathworks.services): a file event, written from its callers.
package com.mathworks.services;

/** Something happened to a file (opened, closed, changed, saved, deleted...); the source may be null. */
public class FileEvent<T> extends java.util.EventObject {
    private final Object fSource;
    private final int fType;
    private final String fFilename;

    public FileEvent(Object source, int type, String filename) {
        super(source != null ? source : FileEvent.class);
        fSource = source;
        fType = type;
        fFilename = filename;
    }

    public Object getSource() { return fSource; }
    public int getType() { return fType; }
    public String getFilename() { return fFilename; }
}
