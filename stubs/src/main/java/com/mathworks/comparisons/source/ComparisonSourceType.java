// Stand-in for the comparison framework's source type (com.mathworks.comparisons.source), written from its callers.
package com.mathworks.comparisons.source;

/** The kind of a comparison source. */
public interface ComparisonSourceType {
}
