// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Computes a value and hands it to out, or calls defer to let the next retriever try. */
public interface DeferrableRetriever<T> {
    void run(ParameterRunnable<T> out, Runnable defer);
}
