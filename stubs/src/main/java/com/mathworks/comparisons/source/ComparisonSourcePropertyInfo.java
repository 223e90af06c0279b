// Stand-in for the comparison framework's source property detail (com.mathworks.comparisons.source), written from its callers.
package com.mathworks.comparisons.source;

/** A detail that qualifies a property request. */
public interface ComparisonSourcePropertyInfo {
}
