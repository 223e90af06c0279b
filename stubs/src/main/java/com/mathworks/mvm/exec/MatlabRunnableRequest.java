// Stand-in for the host engine's "run this Java code on the engine thread" request (com.mathworks.mvm.exec).
package com.mathworks.mvm.exec;

public class MatlabRunnableRequest {
    private final Runnable fRunnable;

    public MatlabRunnableRequest(Runnable runnable) {
        fRunnable = runnable;
    }

    Runnable getRunnable() {
        return fRunnable;
    }
}
