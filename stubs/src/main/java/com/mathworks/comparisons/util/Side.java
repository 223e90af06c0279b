// Stand-in for the comparison framework's comparison side (com.mathworks.comparisons.util), written from its callers.
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.difference.ComparisonSide;

public enum Side implements ComparisonSide {
    LEFT, RIGHT
}
