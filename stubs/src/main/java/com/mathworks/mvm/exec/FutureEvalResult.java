// Stand-in for the host engine's eval future (com.mathworks.mvm.exec), written from its callers.
package com.mathworks.mvm.exec;

import com.mathworks.jmi.OctaveEngine;

import java.io.IOException;
import java.io.Writer;

/** The result of an eval request: done when Octave has run the command; its value is null. */
public class FutureEvalResult extends EngineFuture<Object> {
    private final MatlabEvalRequest fRequest;

    FutureEvalResult(MatlabEvalRequest request) {
        fRequest = request;
    }

    @Override
    Object compute() throws MvmException {
        OctaveEngine.Result r = OctaveEngine.eval(fRequest.getCommand());
        MatlabExecutor.deliver(r, fRequest.getOut(), fRequest.getErr());
        if (r.failed) throw error(r);
        return null;
    }

    static void write(Writer w, String text) {
        if (w == null || text.isEmpty()) return;
        try {
            w.write(text);
            w.flush();
        } catch (IOException e) {
            // the caller's writer is closed
        }
    }
}
