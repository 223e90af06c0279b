// Stand-in for the platform's file services (com.mathworks.services): a file event, written from its callers.
package com.mathworks.services;

/** Something happened to a file (opened, closed, changed, saved, deleted...). */
public class FileEvent<T> extends java.util.EventObject {
    private final int fType;
    private final String fFilename;

    public FileEvent(Object source, int type, String filename) {
        super(source);
        fType = type;
        fFilename = filename;
    }

    public int getType() { return fType; }
    public String getFilename() { return fFilename; }
}
