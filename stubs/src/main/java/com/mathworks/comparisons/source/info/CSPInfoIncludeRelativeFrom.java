// Stand-in for the comparison framework's relative-path detail (com.mathworks.comparisons.source.info), written from its callers.
package com.mathworks.comparisons.source.info;

import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;

public class CSPInfoIncludeRelativeFrom implements ComparisonSourcePropertyInfo {
}
