// Stand-in for the comparison framework's collection of entries (com.mathworks.comparisons.collection), written from its callers.
package com.mathworks.comparisons.collection;

import java.util.List;

/** The entry names of a collection file. */
public interface ComparisonCollection {
    List<String> getEntryNames();
}
