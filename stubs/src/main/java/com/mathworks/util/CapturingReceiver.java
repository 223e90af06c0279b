// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

/** Keeps every item received (and passes it on to a delegate, when there is one). */
public class CapturingReceiver<T> extends AsyncReceiver<T> {
    private final AsyncReceiver<T> fDelegate;
    private final List<T> fCaptured = new ArrayList<T>();

    public CapturingReceiver() {
        this(null);
    }

    public CapturingReceiver(AsyncReceiver<T> delegate) {
        fDelegate = delegate;
    }

    public boolean receive(T item) {
        synchronized (fCaptured) {
            fCaptured.add(item);
        }
        return fDelegate == null || fDelegate.receive(item);
    }

    public void finished() {
        if (fDelegate != null) {
            fDelegate.finished();
        }
    }

    public List<T> getCapturedData() {
        synchronized (fCaptured) {
            return new ArrayList<T>(fCaptured);
        }
    }
}
