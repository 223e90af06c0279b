// Stand-in for the comparison framework's part source (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

/** A part of one side's package, offered to the part comparisons. */
public interface PartComparisonSource {
    Part getPart();

    /** The package file that holds the part. */
    java.io.File getFile();
}
