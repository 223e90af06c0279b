// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** Collects requests and runs them on the Swing thread, combined into one runnable per batch. */
public class RequestAggregator<T> {
    private final Combiner<T, Runnable> fCombiner;
    private final List<T> fPending = new ArrayList<T>();
    private final List<Runnable> fIdleRunnables = new ArrayList<Runnable>();
    private boolean fScheduled;

    public RequestAggregator(Combiner<T, Runnable> combiner) {
        fCombiner = combiner;
    }

    public void request(T item) {
        synchronized (this) {
            fPending.add(item);
        }
        schedule();
    }

    /** Runs the runnable once the requests made so far have been run. */
    public void runWhenIdle(Runnable runnable) {
        synchronized (this) {
            fIdleRunnables.add(runnable);
        }
        schedule();
    }

    private synchronized void schedule() {
        if (!fScheduled) {
            fScheduled = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    flush();
                }
            });
        }
    }

    private void flush() {
        List<T> batch;
        List<Runnable> idle;
        synchronized (this) {
            fScheduled = false;
            batch = new ArrayList<T>(fPending);
            fPending.clear();
            idle = new ArrayList<Runnable>(fIdleRunnables);
            fIdleRunnables.clear();
        }
        if (!batch.isEmpty()) {
            fCombiner.combine(batch).run();
        }
        for (Runnable runnable : idle) {
            runnable.run();
        }
    }
}
