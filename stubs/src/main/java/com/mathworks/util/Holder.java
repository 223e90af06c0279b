// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** A mutable box for one value, for results set from inside anonymous classes. */
public class Holder<T> {
    private volatile T fValue;

    public Holder() {
    }

    public Holder(T value) {
        fValue = value;
    }

    public T get() {
        return fValue;
    }

    public void set(T value) {
        fValue = value;
    }
}
