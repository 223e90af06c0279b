// Stand-in for the comparison framework's comparison parameter (com.mathworks.comparisons.param), written from its callers.
package com.mathworks.comparisons.param;

/** A named setting of a comparison, with the type of its value. */
public abstract class ComparisonParameter<T> {
}
