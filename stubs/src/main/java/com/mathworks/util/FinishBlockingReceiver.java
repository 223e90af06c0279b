// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Passes items on but keeps finished() from the delegate, which goes on receiving from others. */
public class FinishBlockingReceiver<T> extends AsyncReceiver<T> {
    private final AsyncReceiver<T> fDelegate;

    public FinishBlockingReceiver(AsyncReceiver<T> delegate) {
        fDelegate = delegate;
    }

    public boolean receive(T item) {
        return fDelegate.receive(item);
    }

    public void finished() {
    }
}
