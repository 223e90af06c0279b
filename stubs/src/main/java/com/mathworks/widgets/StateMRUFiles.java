// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class StateMRUFiles {
    public static com.mathworks.widgets.StateMRUFiles getInstance() { return null; }
    public java.lang.Object updateFileAsMRU(java.lang.String a0) { return null; }
    public boolean containsFile(java.lang.String a0) { return false; }
    public void addFile(java.lang.String a0) {  }
    public java.lang.Object getMaxMRUFileCount() { return null; }
}
