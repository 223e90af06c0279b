// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** A function that may throw a checked exception. */
public interface ThrowableClosure<R, P, E extends Exception> {
    R run(P parameter) throws E;
}
