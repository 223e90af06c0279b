// Stand-in for the host engine's request futures (com.mathworks.mvm.exec): the shared part of FutureEvalResult and FutureFevalResult.
package com.mathworks.mvm.exec;

import com.mathworks.jmi.OctaveEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The result of a request queued on the engine thread: done once Octave has answered it. */
abstract class EngineFuture<T> implements Future<T> {
    private final CountDownLatch fDone = new CountDownLatch(1);
    private final List<Runnable> fWhenDone = new CopyOnWriteArrayList<>();
    private volatile boolean fStarted;
    private volatile boolean fCancelled;
    private volatile T fValue;
    private volatile MvmException fError;

    /** Runs the request on the engine thread (called by MatlabExecutor). */
    final void run() {
        if (fCancelled) return;
        fStarted = true;
        try {
            fValue = compute();
        } catch (MvmException e) {
            fError = e;
        } catch (RuntimeException e) {
            fError = new MvmRuntimeException(String.valueOf(e.getMessage()), "", "");
        }
        finish();
    }

    abstract T compute() throws MvmException;

    private void finish() {
        fDone.countDown();
        for (Runnable r : fWhenDone) r.run();
        fWhenDone.clear();
    }

    /** Runs r once the request is done (at once if it is done already). */
    public void runWhenDone(Runnable r) {
        if (isDone()) {
            r.run();
            return;
        }
        fWhenDone.add(r);
        if (isDone() && fWhenDone.remove(r)) r.run();
    }

    /** Waits until the request has run or was cancelled. */
    public void waitForCompletion() {
        try {
            fDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) return false;
        fCancelled = true;
        if (fStarted) {
            if (!mayInterruptIfRunning) return false;
            OctaveEngine.interrupt();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return fCancelled;
    }

    @Override
    public boolean isDone() {
        return fDone.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, MvmExecutionException {
        fDone.await();
        return answer();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!fDone.await(timeout, unit)) throw new TimeoutException();
        return answer();
    }

    private T answer() throws MvmExecutionException {
        if (fCancelled && !fStarted) throw new MvmCancellationException("the request was cancelled");
        if (fError instanceof MvmExecutionException) throw (MvmExecutionException) fError;
        if (fError != null) throw new MvmExecutionException(fError.getMessage(), fError.getID(), fError.getFunctionName());
        return fValue;
    }

    /** The exception for a failed Octave command: a parse error, or a run-time error. */
    static MvmExecutionException error(OctaveEngine.Result r) {
        String message = r.errorMessage();
        if (message.startsWith("parse error")) return new MvmCompileException(message, "Octave:parse-error", "");
        return new MvmRuntimeException(message, "", "");
    }
}
