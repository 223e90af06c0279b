// Stand-in for the comparison framework's sub-folder detail (com.mathworks.comparisons.source.info), written from its callers.
package com.mathworks.comparisons.source.info;

import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;

public class CSPInfoIncludeSubFolders implements ComparisonSourcePropertyInfo {
}
