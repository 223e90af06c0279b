package com.mathworks.mde.editor.plugins.matlab;

/**
 * Holds an exception that was not handled until it is read or cleared.
 */
public class RunMenuUnhandledException {
    /**
     * Holds only the last value set; a later set overwrites an earlier exception that was never
     * read.
     */
    private Exception fException = null;

    public void set(Exception ex) {
        fException = ex;
    }

    public Exception get() {
        return fException;
    }

    public void clear() {
        fException = null;
    }
}
