// Stand-in for the comparison framework's source property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

/** A stream of the content. */
public class CSPropertyInputStream extends ComparisonSourceProperty<java.io.InputStream> {
    private static final CSPropertyInputStream INSTANCE = new CSPropertyInputStream();

    public static CSPropertyInputStream getInstance() { return INSTANCE; }
}
