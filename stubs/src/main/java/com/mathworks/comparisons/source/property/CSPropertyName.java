// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** The name of the source. */
public class CSPropertyName extends ComparisonSourceProperty<String> {
    private static final CSPropertyName INSTANCE = new CSPropertyName();

    public static CSPropertyName getInstance() { return INSTANCE; }
}
