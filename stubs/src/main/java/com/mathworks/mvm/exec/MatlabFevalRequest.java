// Stand-in for the host engine's function call request (com.mathworks.mvm.exec), written from its callers.
package com.mathworks.mvm.exec;

import java.io.Writer;

/** A function, its arguments and the number of outputs; without writers its output goes to the console. */
public class MatlabFevalRequest<T> {
    private final String fFunction;
    private final int fNargout;
    private final Writer fOut;
    private final Writer fErr;
    private final Object[] fArgs;
    private boolean fDisableBreakpoints;

    public MatlabFevalRequest(String function) {
        this(function, 0, null, null, new Object[0]);
    }

    public MatlabFevalRequest(String function, int nargout, Object... args) {
        this(function, nargout, null, null, args);
    }

    public MatlabFevalRequest(String function, int nargout, Writer out, Writer err, Object... args) {
        fFunction = function;
        fNargout = nargout;
        fOut = out;
        fErr = err;
        fArgs = args == null ? new Object[0] : args;
    }

    /** Breakpoints do not stop Octave's evaluation of desktop requests; the flag is kept. */
    public void setDisableBreakpoints(boolean disable) {
        fDisableBreakpoints = disable;
    }

    boolean isDisableBreakpoints() {
        return fDisableBreakpoints;
    }

    String getFunction() {
        return fFunction;
    }

    int getNargout() {
        return fNargout;
    }

    Writer getOut() {
        return fOut;
    }

    Writer getErr() {
        return fErr;
    }

    Object[] getArgs() {
        return fArgs;
    }
}
