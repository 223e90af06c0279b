// Stand-in for the comparison framework's live script source type (com.mathworks.comparisons.source.type), written from its callers.
package com.mathworks.comparisons.source.type;

import com.mathworks.comparisons.source.ComparisonSourceType;

/** A source that is a live script. */
public class ComparisonSourceTypeMlx implements ComparisonSourceType {
}
