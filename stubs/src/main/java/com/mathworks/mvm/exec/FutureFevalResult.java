// Stand-in for the host engine's function call future (com.mathworks.mvm.exec), written from its callers.
package com.mathworks.mvm.exec;

import com.mathworks.jmi.OctaveEngine;

/** The result of an feval request: its first output value converted to Java (or an Object[] of several). */
public class FutureFevalResult<T> extends EngineFuture<T> {
    private final MatlabFevalRequest<T> fRequest;

    FutureFevalResult(MatlabFevalRequest<T> request) {
        fRequest = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    T compute() throws MvmException {
        OctaveEngine.Result r = OctaveEngine.feval(fRequest.getFunction(), fRequest.getArgs(), fRequest.getNargout());
        MatlabExecutor.deliver(r, fRequest.getOut(), fRequest.getErr());
        if (r.failed) throw error(r);
        return (T) r.value();
    }
}
