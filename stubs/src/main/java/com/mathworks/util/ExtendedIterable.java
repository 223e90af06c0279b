// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** An iterable whose elements may be computed lazily as it is walked. */
public interface ExtendedIterable<T> extends Iterable<T> {
}
