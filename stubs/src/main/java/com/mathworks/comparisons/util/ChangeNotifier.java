// Stand-in for the comparison framework's value holder (com.mathworks.comparisons.util), written from its callers.
package com.mathworks.comparisons.util;

/** A value that may change. */
public interface ChangeNotifier<T> {
    T get();
}
