// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

/** Runs requests one after another in order, on its own daemon thread (or on the Swing thread). */
public class RequestQueue {
    /** Runs the requests on the Swing event thread. */
    public static final RequestQueue EDT = new RequestQueue();

    private final ExecutorService fExecutor;

    private RequestQueue() {
        fExecutor = null;
    }

    public RequestQueue(String name) {
        fExecutor = ThreadUtils.newSingleDaemonThreadExecutor(name);
    }

    public void request(Runnable runnable) {
        if (fExecutor == null) {
            SwingUtilities.invokeLater(runnable);
        } else {
            fExecutor.execute(runnable);
        }
    }
}
