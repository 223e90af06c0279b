// Stand-in for the host engine's two-part task (com.mathworks.jmi.mdt): call() on the engine thread, callOnEdt with its result on the Swing thread.
package com.mathworks.jmi.mdt;

import java.util.concurrent.Callable;

public abstract class MatlabCallable<T> implements Callable<T> {
    @Override
    public abstract T call() throws Exception;

    /** Told on the Swing thread: the result and whether call() succeeded. */
    public void callOnEdt(T result, boolean succeeded) {
    }
}
