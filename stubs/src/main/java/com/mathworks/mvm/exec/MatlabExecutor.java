// Stand-in for the host engine's request executor (com.mathworks.mvm.exec): queues each request on the engine thread, where GNU Octave runs it.
package com.mathworks.mvm.exec;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;

import java.io.Writer;
import java.util.concurrent.Future;

public class MatlabExecutor {

    public FutureEvalResult submit(MatlabEvalRequest request) {
        FutureEvalResult f = new FutureEvalResult(request);
        OctaveEngine.post(f::run);
        return f;
    }

    public <T> FutureFevalResult<T> submit(MatlabFevalRequest<T> request) {
        FutureFevalResult<T> f = new FutureFevalResult<>(request);
        OctaveEngine.post(f::run);
        return f;
    }

    /** Runs Java code on the engine thread: at once in order (ANY) or once the engine is idle (IDLE). */
    public Future<?> submit(MatlabRunnableRequest request, DequeueMode mode) {
        EngineFuture<Object> f = new EngineFuture<Object>() {
            @Override
            Object compute() {
                request.getRunnable().run();
                return null;
            }
        };
        if (mode == DequeueMode.IDLE) Matlab.whenMatlabIdle(f::run);
        else OctaveEngine.post(f::run);
        return f;
    }

    /** Output goes to the request's writers, or to the console when it has none. */
    static void deliver(OctaveEngine.Result r, Writer out, Writer err) {
        if (out == null && err == null) {
            OctaveEngine.toConsole(r);
            return;
        }
        FutureEvalResult.write(out, r.output);
        FutureEvalResult.write(err, r.error);
    }
}
