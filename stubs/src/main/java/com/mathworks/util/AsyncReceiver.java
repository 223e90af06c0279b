// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Receives items one at a time; receive returns false to stop the sender. finished ends the run. */
public abstract class AsyncReceiver<T> {
    public abstract boolean receive(T item);

    /** Called once after the last item; nothing to do unless a subclass needs it. */
    public void finished() {
    }
}
