// Stand-in for the comparison framework's filter (com.mathworks.comparisons.filter.util), written from its callers.
package com.mathworks.comparisons.filter.util;

public interface IncludeFilter<T> {
    boolean include(T item);
}
