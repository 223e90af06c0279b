// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** When the content last changed. */
public class CSPropertyLastModifiedDate extends ComparisonSourceProperty<java.util.Date> {
    private static final CSPropertyLastModifiedDate INSTANCE = new CSPropertyLastModifiedDate();

    public static CSPropertyLastModifiedDate getInstance() { return INSTANCE; }
}
