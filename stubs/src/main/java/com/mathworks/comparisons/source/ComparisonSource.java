// Stand-in for the comparison framework's comparison source (com.mathworks.comparisons.source), written from its callers.
package com.mathworks.comparisons.source;

import com.mathworks.util.Disposable;

/** One side's input of a comparison: a file, a collection, ...; it answers the properties it has. */
public interface ComparisonSource extends Disposable {
    boolean hasProperty(ComparisonSourceProperty<?> property);

    <T> T getPropertyValue(ComparisonSourceProperty<T> property, ComparisonSourcePropertyInfo... info);

    void refresh();

    boolean isOutOfSync();

    void sync();
}
