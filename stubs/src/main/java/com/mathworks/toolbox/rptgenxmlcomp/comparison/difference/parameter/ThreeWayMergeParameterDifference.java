// Stand-in for the XML comparison host's attribute difference (com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/** A three-way difference of a node's attribute. */
public interface ThreeWayMergeParameterDifference extends ThreeWayMergeDifference<LightweightParameter> {
}
