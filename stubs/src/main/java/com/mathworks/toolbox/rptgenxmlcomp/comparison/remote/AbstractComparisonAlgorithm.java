// Stand-in for the XML comparison host's comparison algorithm base (com.mathworks.toolbox.rptgenxmlcomp.comparison.remote), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterType;

import java.util.Map;
import java.util.UUID;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/** The steps an XML comparison algorithm lets a comparison type fill in. */
public abstract class AbstractComparisonAlgorithm implements ComparisonAlgorithm {
    protected abstract NodeFilter getDefaultNodeFilter(FilterType filter);

    protected abstract void addExtraData(LightweightGenericNode<UUID> lightweightNode, Node node, Map<UUID, LightweightGenericNode<UUID>> idMap);

    protected abstract void applyPostProcessing();
}
