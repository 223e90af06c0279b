// Stand-in for the XML comparison host's attribute merge set factory (com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public interface ThreeParameterMergeSetFactory {
    MergeSet<LightweightParameter, ThreeWayMergeParameterDifference> create(
            ThreeWayMergeDifference<LightweightNode> difference,
            DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> nodeResult,
            DiffResult<LightweightParameter, ThreeWayMergeParameterDifference> parameterResult,
            ComparisonServiceSet serviceSet);
}
