// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** A short title for the source. */
public class CSPropertyShortTitle extends ComparisonSourceProperty<String> {
    private static final CSPropertyShortTitle INSTANCE = new CSPropertyShortTitle();

    public static CSPropertyShortTitle getInstance() { return INSTANCE; }
}
