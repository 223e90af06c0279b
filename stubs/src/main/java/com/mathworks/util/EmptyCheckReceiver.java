// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Tells whether anything was received; it stops the sender at the first item. */
@SuppressWarnings("rawtypes")
public class EmptyCheckReceiver extends AsyncReceiver {
    private volatile boolean fEmpty = true;

    public boolean receive(Object item) {
        fEmpty = false;
        return false;
    }

    public boolean isEmpty() {
        return fEmpty;
    }
}
