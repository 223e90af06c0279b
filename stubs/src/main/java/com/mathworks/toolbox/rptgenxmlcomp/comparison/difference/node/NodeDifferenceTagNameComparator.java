// Stand-in for the XML comparison host's difference order (com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.Comparator;

/** Orders node differences by the tag name of their first present snippet. */
public class NodeDifferenceTagNameComparator implements Comparator<Difference<LightweightNode>> {
    @Override
    public int compare(Difference<LightweightNode> a, Difference<LightweightNode> b) {
        return tag(a).compareTo(tag(b));
    }

    private static String tag(Difference<LightweightNode> d) {
        LightweightNode n = d.getSnippet(Side.LEFT) != null ? d.getSnippet(Side.LEFT) : d.getSnippet(Side.RIGHT);
        return n == null ? "" : n.getTagName();
    }
}
