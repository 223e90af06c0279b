// Stand-in for the XML comparison host's partner lookup (com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/** The node of the other side that a node was matched with. */
public interface PartnerIDRetriever {
    LightweightNode getPartner(LightweightNode node);
}
