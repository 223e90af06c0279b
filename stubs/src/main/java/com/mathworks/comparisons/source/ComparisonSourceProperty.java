// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source), written from its callers.
package com.mathworks.comparisons.source;

/** A property that a comparison source may have, with the type of its value. */
public abstract class ComparisonSourceProperty<T> {
}
