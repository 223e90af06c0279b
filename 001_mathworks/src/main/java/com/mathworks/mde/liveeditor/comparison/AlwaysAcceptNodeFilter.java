package com.mathworks.mde.liveeditor.comparison;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * 
 * This filter for DOM Nodes allows all nodes into the comparison system.  
 */
public class AlwaysAcceptNodeFilter implements NodeFilter {

    @Override
    public short acceptNode(Node node) {
        // Every node is accepted, so nothing is filtered out before comparison.
        return NodeFilter.FILTER_ACCEPT;
    }

}
