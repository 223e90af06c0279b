// Stand-in for the comparison framework's collection file type (com.mathworks.comparisons.source.type), written from its callers.
package com.mathworks.comparisons.source.type;

import com.mathworks.comparisons.source.ComparisonSourceType;

/** A source that is a file holding a collection of entries. */
public class CSTypeCollectionFile implements ComparisonSourceType {
}
