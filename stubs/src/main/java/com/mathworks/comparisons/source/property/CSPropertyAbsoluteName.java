// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** The absolute name of the source. */
public class CSPropertyAbsoluteName extends ComparisonSourceProperty<String> {
    private static final CSPropertyAbsoluteName INSTANCE = new CSPropertyAbsoluteName();

    public static CSPropertyAbsoluteName getInstance() { return INSTANCE; }
}
