// Stand-in for the host engine's worker (com.mathworks.jmi.MatlabWorker): one half runs on the engine thread, the other on the Swing thread.
package com.mathworks.jmi;

import javax.swing.SwingUtilities;

/** start() runs runOnMatlabThread on the engine thread, then hands its result to runOnAWTEventDispatchThread on the EDT. */
public abstract class MatlabWorker<T> {
    private final MatlabMCR fMCR;

    public MatlabWorker() {
        this(null);
    }

    public MatlabWorker(MatlabMCR mcr) {
        fMCR = mcr;
    }

    public abstract T runOnMatlabThread() throws Exception;

    public void runOnAWTEventDispatchThread(T result) {
    }

    public void start() {
        OctaveEngine.post(() -> {
            T result;
            try {
                result = runOnMatlabThread();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            SwingUtilities.invokeLater(() -> runOnAWTEventDispatchThread(result));
        });
    }

    /** Calls an engine function from runOnMatlabThread and returns its value. */
    protected Object feval(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }
    protected Object eval(String command) throws Exception { return Matlab.mtEval(command, 0); }
}
