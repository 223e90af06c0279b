// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** The size of the content in bytes. */
public class CSPropertySize extends ComparisonSourceProperty<Long> {
    private static final CSPropertySize INSTANCE = new CSPropertySize();

    public static CSPropertySize getInstance() { return INSTANCE; }
}
