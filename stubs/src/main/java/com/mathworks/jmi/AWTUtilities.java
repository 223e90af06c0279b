// Stand-in for the host engine's Swing-thread helpers (com.mathworks.jmi.AWTUtilities), written from their callers.
package com.mathworks.jmi;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AWTUtilities {

    /** Code run on the Swing thread that hands back a value. */
    public interface InvocationRunnable {
        Object runWithOutput();
    }

    /** A gate that writers wait at (attempt) until the reader lets one through (release). */
    public static class MatlabWait {
        private final Semaphore fPermits = new Semaphore(0);

        /** Waits up to ms milliseconds for a release; true when one came. */
        public boolean attempt(long ms) throws InterruptedException {
            return fPermits.tryAcquire(ms, TimeUnit.MILLISECONDS);
        }

        public void release() {
            fPermits.release();
        }
    }

    /**
     * Runs r on the Swing thread and waits for it (at once when already there). The engine thread
     * keeps running engine requests while it waits, so r may call the engine.
     */
    public static void invokeAndWait(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
            return;
        }
        if (OctaveEngine.isEngineThread()) {
            java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<>(r, null);
            EventQueue.invokeLater(task);
            OctaveEngine.pumpUntil(task::isDone);
            try {
                task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            } catch (java.util.concurrent.ExecutionException e) {
                rethrow(e.getCause());
            }
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            rethrow(e.getCause());
        }
    }

    private static void rethrow(Throwable c) {
        if (c instanceof RuntimeException) throw (RuntimeException) c;
        if (c instanceof Error) throw (Error) c;
        throw new RuntimeException(c);
    }

    /** Runs r on the Swing thread, waits for it and returns its value. */
    public static Object invokeAndWait(InvocationRunnable r) {
        Object[] out = new Object[1];
        invokeAndWait((Runnable) () -> out[0] = r.runWithOutput());
        return out[0];
    }

    /** As invokeAndWait: on the engine thread, engine requests keep running while it waits. */
    public static void invokeAndWaitWithDispatch(Runnable r) {
        invokeAndWait(r);
    }

    /** An opaque window gets an opaque background; a see-through one a transparent background. */
    public static void setWindowOpaque(Window window, boolean opaque) {
        Color c = window.getBackground();
        if (c == null) c = Color.WHITE;
        window.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), opaque ? 255 : 0));
    }
}
