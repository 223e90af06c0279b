// Stand-in for the host engine's virtual machine handle (com.mathworks.mvm.MVM): its requests run through GNU Octave (octave-cli).
package com.mathworks.mvm;

import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.exec.FutureEvalResult;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;

import java.io.Writer;

/** The one engine: its executor queues requests on the engine thread. */
public class MVM {
    private static final MVM sInstance = new MVM();
    private final MatlabExecutor fExecutor = new MatlabExecutor();

    protected MVM() {
    }

    static MVM instance() {
        return sInstance;
    }

    public MatlabExecutor getExecutor() {
        return fExecutor;
    }

    public EventMgr getEventMgr() {
        return EventMgr.get();
    }

    /** Evaluates a command; what it prints goes to the console (the Command Window). */
    public FutureEvalResult eval(String command) {
        return fExecutor.submit(new MatlabEvalRequest(command));
    }

    /** Evaluates a command, writing what it prints to out and its errors to err. */
    public FutureEvalResult eval(String command, Writer out, Writer err) {
        return fExecutor.submit(new MatlabEvalRequest(command, out, err));
    }

    /** Calls a function for one output value. */
    public <T> FutureFevalResult<T> feval(String function, Object... args) {
        return fExecutor.submit(new MatlabFevalRequest<T>(function, 1, args));
    }
}
