// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Wraps an object of one kind in one of another kind, and finds the object inside a wrapper. */
public interface Wrapper<T, W> {
    W wrap(T object);

    /** The object inside the wrapper, or null when the wrapper holds none of this kind. */
    T unwrap(W wrapper);
}
