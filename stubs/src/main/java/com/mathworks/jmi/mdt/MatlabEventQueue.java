// Stand-in for the host engine's task queue (com.mathworks.jmi.mdt): runs each MatlabCallable on the one engine thread.
package com.mathworks.jmi.mdt;

import com.mathworks.jmi.OctaveEngine;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import javax.swing.SwingUtilities;

public final class MatlabEventQueue {
    private MatlabEventQueue() {
    }

    public static boolean isMatlabThread() {
        return OctaveEngine.isEngineThread();
    }

    /** Queues c on the engine thread; the future gives call()'s result, and callOnEdt follows on the Swing thread. */
    public static <T> Future<T> invoke(MatlabCallable<T> c) {
        FutureTask<T> task = new FutureTask<T>(c) {
            @Override
            protected void done() {
                T result = null;
                boolean ok = false;
                try {
                    result = get();
                    ok = true;
                } catch (Exception e) {
                    // callOnEdt hears of the failure
                }
                final T r = result;
                final boolean succeeded = ok;
                SwingUtilities.invokeLater(() -> c.callOnEdt(r, succeeded));
            }
        };
        if (isMatlabThread()) task.run();
        else OctaveEngine.post(task);
        return task;
    }
}
