// Stand-in for the XML comparison host's three-way auto-merge plug-in (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.register.ComparisonDataType;

/** Merges three live scripts (base, mine, theirs) without a window. */
public interface ThreeMLXAutoMergePlugin {
    Comparison doAutoMerge(ComparisonData comparisonData, ComparisonDataType dataType) throws ComparisonException;

    void dispose();
}
