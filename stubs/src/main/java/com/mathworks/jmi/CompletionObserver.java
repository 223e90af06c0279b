// Stand-in for the host engine's completion callback (com.mathworks.jmi), written from its callers.
package com.mathworks.jmi;

/** Told when an asynchronous engine request ends: status 0 on success, else an error; result is the output or the value. */
public interface CompletionObserver {
    void completed(int status, Object result);
}
