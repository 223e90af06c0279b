// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.util.ArrayList;
import java.util.List;

/**
 * The progress of a file action that may run on after it returns: completed, canceled, or still
 * running. A status made from several statuses completes when all of them have.
 */
public class Status {
    /** A status that is already completed. */
    public static final Status COMPLETED = completed();

    private final String fDescription;
    private final boolean fCancelable;
    private final List<Runnable> fCompletionRunnables = new ArrayList<Runnable>();
    private boolean fCompleted;
    private boolean fCanceled;
    private boolean fCancellationRequested;

    public Status() {
        this(null, false);
    }

    public Status(String description, boolean cancelable) {
        fDescription = description;
        fCancelable = cancelable;
    }

    /** A status that completes when every one of the given statuses has completed or was canceled. */
    public Status(List<Status> statuses) {
        this(null, false);
        final List<Status> pending = new ArrayList<Status>(statuses);
        if (pending.isEmpty()) {
            markCompleted();
        }
        for (final Status status : statuses) {
            status.addCompletionOrCancellationRunnable(new Runnable() {
                public void run() {
                    boolean done;
                    synchronized (pending) {
                        pending.remove(status);
                        done = pending.isEmpty();
                    }
                    if (done) {
                        markCompleted();
                    }
                }
            });
        }
    }

    private static Status completed() {
        Status status = new Status();
        status.markCompleted();
        return status;
    }

    public String getDescription() {
        return fDescription;
    }

    public boolean isCancelable() {
        return fCancelable;
    }

    public synchronized boolean isCompleted() {
        return fCompleted;
    }

    public synchronized boolean isSuccessfullyCanceled() {
        return fCanceled;
    }

    public synchronized boolean isCancellationRequested() {
        return fCancellationRequested;
    }

    /** Asks the running work to stop because of an error. */
    public synchronized void requestErrorCancellation() {
        fCancellationRequested = true;
    }

    public void markCompleted() {
        finish(false);
    }

    public void markSuccessfullyCanceled() {
        finish(true);
    }

    private void finish(boolean canceled) {
        List<Runnable> toRun;
        synchronized (this) {
            if (fCompleted || fCanceled) {
                return;
            }
            if (canceled) {
                fCanceled = true;
            } else {
                fCompleted = true;
            }
            toRun = new ArrayList<Runnable>(fCompletionRunnables);
            fCompletionRunnables.clear();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    /** Runs the runnable when the work completes or is canceled (at once if it already has). */
    public void addCompletionOrCancellationRunnable(Runnable runnable) {
        synchronized (this) {
            if (!fCompleted && !fCanceled) {
                fCompletionRunnables.add(runnable);
                return;
            }
        }
        runnable.run();
    }
}
