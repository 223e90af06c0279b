// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/** Waits until the Swing thread has handled the events queued so far. */
public final class SynchronousInvokeUtility {

    private SynchronousInvokeUtility() {
    }

    public static void echo() {
        if (EventQueue.isDispatchThread())
            return;
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // an empty runnable does not throw
        }
    }

    /** Runs the event's work on the Swing thread and returns when it is done. */
    public static void queueSynchronousEvent(SynchronousEventAdapter event) {
        if (EventQueue.isDispatchThread()) {
            event.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(event);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** Work for queueSynchronousEvent. */
    public static class SynchronousEventAdapter implements Runnable {
        private final Runnable fRunnable;

        public SynchronousEventAdapter(Runnable runnable) {
            fRunnable = runnable;
        }

        public void run() {
            fRunnable.run();
        }
    }
}
