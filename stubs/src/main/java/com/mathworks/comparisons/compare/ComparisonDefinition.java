// Stand-in for the comparison framework's comparison definition (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.register.ComparisonType;

/** What to compare (the data) and how (the type). */
public interface ComparisonDefinition {
    ComparisonType getComparisonType();

    SwapSidesAwareComparisonData getComparisonData();
}
