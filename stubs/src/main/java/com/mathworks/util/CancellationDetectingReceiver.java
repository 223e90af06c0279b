// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Passes items on and remembers whether the receiver asked to stop. */
public class CancellationDetectingReceiver<T> extends AsyncReceiver<T> {
    private final AsyncReceiver<T> fDelegate;
    private volatile boolean fCanceled;

    public CancellationDetectingReceiver(AsyncReceiver<T> delegate) {
        fDelegate = delegate;
    }

    public boolean receive(T item) {
        if (fCanceled) {
            return false;
        }
        if (!fDelegate.receive(item)) {
            fCanceled = true;
        }
        return !fCanceled;
    }

    public void finished() {
        fDelegate.finished();
    }

    public boolean wasCanceled() {
        return fCanceled;
    }
}
