// Stand-in for the XML comparison host's comparison data (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.ComparisonData;

/** The data of an XML comparison. */
public interface XMLComparisonData extends ComparisonData {
}
