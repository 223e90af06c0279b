// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.List;

/** Combines several requests into one. */
public interface Combiner<T, R> {
    R combine(List<T> items);
}
