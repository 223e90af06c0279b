/*
 * Supplies the three hooks that AbstractComparisonAlgorithm asks of a subclass, each with fixed
 * behaviour, so the base class's comparison runs unchanged over whole document.xml trees.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.AbstractComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterType;

import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Comparison algorithm for document.xml parts that accepts all nodes
 * and adds no extra data or post-processing.
 */
public final class DocumentXMLComparisonAlgorithm extends AbstractComparisonAlgorithm {
    
    /**
     * The FilterType argument is ignored, and each call returns a new AlwaysAcceptNodeFilter.
     */
    @Override
    protected NodeFilter getDefaultNodeFilter(final FilterType filter) {
        return new AlwaysAcceptNodeFilter();
    }
    
    /**
     * Leaves the lightweight node and the id map exactly as the base class built them.
     */
    @Override
    protected void addExtraData(final LightweightGenericNode<UUID> lightweightNode, 
            final Node node, 
            final Map<UUID, LightweightGenericNode<UUID>> idMap) {}
    
    @Override
    protected void applyPostProcessing() {}
}
