// Stand-in for the platform's widget library (com.mathworks.widgets): the most recently used files whose editor state is kept, newest first.
package com.mathworks.widgets;

public class StateMRUFiles {
    private static final StateMRUFiles INSTANCE = new StateMRUFiles();
    private static final int MAX = 20;
    private final java.util.LinkedList<String> fFiles = new java.util.LinkedList<String>();

    public static StateMRUFiles getInstance() { return INSTANCE; }

    /** Moves the file to the front; returns the file that fell off the end, if any. */
    public synchronized String updateFileAsMRU(String file) {
        fFiles.remove(file);
        fFiles.addFirst(file);
        return fFiles.size() > MAX ? fFiles.removeLast() : null;
    }
    public synchronized boolean containsFile(String file) { return fFiles.contains(file); }
    public synchronized void addFile(String file) { if (!fFiles.contains(file)) fFiles.addLast(file); }
    public int getMaxMRUFileCount() { return MAX; }
}
