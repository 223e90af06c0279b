// Stand-in for the XML comparison host's node customizer (com.mathworks.toolbox.rptgenxmlcomp.dom), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom;

import com.mathworks.comparisons.util.Side;

/** Changes the nodes of a side's document before it is compared (e.g. adds attributes the report reads). */
public interface DOMNodeCustomizer {
    boolean canCustomizeNode(ComparisonNode node);

    void customizeNode(ComparisonNode node, Side side);
}
