// Stand-in for the comparison framework's readable location property (com.mathworks.comparisons.source.property), written from its callers.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

import java.io.File;

/** The file from which a source's content is read. */
public class CSPropertyReadableLocation extends ComparisonSourceProperty<File> {
    private static final CSPropertyReadableLocation INSTANCE = new CSPropertyReadableLocation();

    public static CSPropertyReadableLocation getInstance() { return INSTANCE; }
}
