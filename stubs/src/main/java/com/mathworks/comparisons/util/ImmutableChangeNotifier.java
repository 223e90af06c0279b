// Stand-in for the comparison framework's value holder (com.mathworks.comparisons.util), written from its callers.
package com.mathworks.comparisons.util;

/** A value that never changes. */
public class ImmutableChangeNotifier<T> implements ChangeNotifier<T> {
    private final T value;

    public ImmutableChangeNotifier(T value) {
        this.value = value;
    }

    @Override
    public T get() { return value; }
}
