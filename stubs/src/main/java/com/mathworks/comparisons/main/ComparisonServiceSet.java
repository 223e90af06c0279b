// Stand-in for the comparison framework's service set (com.mathworks.comparisons.main), written from its callers.
package com.mathworks.comparisons.main;

import java.io.File;

/** The services of a comparison. */
public interface ComparisonServiceSet {
    File getTempDir();

    void dispose();
}
