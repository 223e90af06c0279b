// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** A title for the source. */
public class CSPropertyTitle extends ComparisonSourceProperty<String> {
    private static final CSPropertyTitle INSTANCE = new CSPropertyTitle();

    public static CSPropertyTitle getInstance() { return INSTANCE; }
}
