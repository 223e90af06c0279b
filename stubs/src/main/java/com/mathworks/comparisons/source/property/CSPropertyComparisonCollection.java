// Stand-in for the comparison framework's collection property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** The entries of a source that is a collection (a zip package). */
public class CSPropertyComparisonCollection extends ComparisonSourceProperty<ComparisonCollection> {
    private static final CSPropertyComparisonCollection INSTANCE = new CSPropertyComparisonCollection();

    public static CSPropertyComparisonCollection getInstance() { return INSTANCE; }
}
