// Stand-in for the platform's widgets (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import com.mathworks.matlab.api.explorer.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Keeps the work in progress of a component (reading a folder, copying files) and tells listeners. */
public class WorkMonitor {
    private final List<Task> fTasks = new ArrayList<Task>();
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    /** One piece of work; finished() ends it. */
    public final class Task {
        private final String fDisplayName;
        private final boolean fCancelable;

        private Task(String displayName, boolean cancelable) {
            fDisplayName = displayName;
            fCancelable = cancelable;
        }

        public String getDisplayName() {
            return fDisplayName;
        }


        public void finished() {
            synchronized (fTasks) {
                if (!fTasks.remove(this)) {
                    return;
                }
            }
            fireChange();
        }
    }

    public Task startTask(String displayName, boolean cancelable) {
        Task task = new Task(displayName, cancelable);
        synchronized (fTasks) {
            fTasks.add(task);
        }
        fireChange();
        return task;
    }

    /** Watches a file action's status: a task that finishes when the status completes or is canceled. */
    public void add(Status status) {
        final Task task = startTask(status.getDescription() == null ? "" : status.getDescription(), status.isCancelable());
        status.addCompletionOrCancellationRunnable(new Runnable() {
            public void run() {
                task.finished();
            }
        });
    }

    public boolean isBusy() {
        synchronized (fTasks) {
            return !fTasks.isEmpty();
        }
    }

    /** The most recently started task still running, or null. */
    public Task getLatestTask() {
        synchronized (fTasks) {
            return fTasks.isEmpty() ? null : fTasks.get(fTasks.size() - 1);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    private void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }
}
