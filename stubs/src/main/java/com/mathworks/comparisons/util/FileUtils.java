// Stand-in for the comparison framework's file utilities (com.mathworks.comparisons.util), written from its callers.
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;

public class FileUtils {
    private FileUtils() { }

    /** The file a source reads. */
    public static File convertComparisonSourceToFile(ComparisonSource source) {
        return source.getPropertyValue(CSPropertyReadableLocation.getInstance());
    }
}
