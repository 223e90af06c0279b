// Stand-in for the platform's Status (com.mathworks.util.async), written from its callers.
package com.mathworks.util.async;

/** The outcome of an operation: success or failure, with a value. */
public abstract class Status<T> {
    private final T fValue;

    protected Status(T value) { fValue = value; }

    public T getValue() { return fValue; }
    public abstract boolean isSuccess();

    /** A success. */
    public static class Success<T> extends Status<T> {
        public Success() { super(null); }
        public Success(T value) { super(value); }
        public boolean isSuccess() { return true; }
    }

    /** A failure. */
    public static class Fail<T> extends Status<T> {
        public Fail(T value) { super(value); }
        public boolean isSuccess() { return false; }
    }
}
