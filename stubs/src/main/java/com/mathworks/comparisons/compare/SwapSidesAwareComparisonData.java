// Stand-in for the comparison framework's comparison data (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

public interface SwapSidesAwareComparisonData extends SettableComparisonData {
}
