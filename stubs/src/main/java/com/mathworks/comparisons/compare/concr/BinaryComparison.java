// Stand-in for the comparison framework's binary comparison (com.mathworks.comparisons.compare.concr), written from its callers.
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.source.impl.ZipEntrySource;

import java.io.IOException;
import java.util.Arrays;

public class BinaryComparison {
    private BinaryComparison() { }

    /** True when both entries hold the same bytes. */
    public static boolean compare(ZipEntrySource left, ZipEntrySource right) throws IOException {
        return Arrays.equals(left.readBytes(), right.readBytes());
    }
}
