// Stand-in for the XML comparison host's node matching (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.difference.text.StrictStringCompare;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pairs the children of two paired nodes: children with the same content first (a longest common
 * subsequence), then, between those, the remaining children of the same kind in order.
 */
final class NodeMatcher {
    private NodeMatcher() { }

    static void match(LightweightNode left, LightweightNode right, Map<LightweightNode, LightweightNode> partners) {
        partners.put(left, right);
        List<LightweightNode> l = left.getChildren();
        List<LightweightNode> r = right.getChildren();
        List<String> lKeys = new ArrayList<String>();
        List<String> rKeys = new ArrayList<String>();
        for (LightweightNode n : l) lKeys.add(content(n));
        for (LightweightNode n : r) rKeys.add(content(n));
        MatchingResult<String> same = new GreedyMyersMatcher<String>().match(lKeys, rKeys, new StrictStringCompare());
        int i = 0;
        int j = 0;
        while (i < l.size() || j < r.size()) {
            if (i < l.size() && same.isObjectMatched(Side.LEFT, i)) {
                int partner = same.getMatchIndex(Side.LEFT, i);
                // unmatched right children before the partner pair with nothing on the left
                j = Math.max(j, partner + 1);
                match(l.get(i), r.get(partner), partners);
                i++;
                continue;
            }
            // an unmatched run on the left: pair with the unmatched right children up to the next match
            int nextRight = r.size();
            for (int k = i; k < l.size(); k++) {
                if (same.isObjectMatched(Side.LEFT, k)) {
                    nextRight = same.getMatchIndex(Side.LEFT, k);
                    break;
                }
            }
            int end = i;
            while (end < l.size() && !same.isObjectMatched(Side.LEFT, end)) end++;
            for (int k = i; k < end; k++) {
                for (int m = j; m < nextRight; m++) {
                    if (!same.isObjectMatched(Side.RIGHT, m) && !partners.containsValue(r.get(m)) && kind(r.get(m)).equals(kind(l.get(k)))) {
                        match(l.get(k), r.get(m), partners);
                        j = m + 1;
                        break;
                    }
                }
            }
            i = end;
            if (i >= l.size()) {
                break;
            }
        }
    }

    /** A node's kind: its tag, and whether it is a document line (a code paragraph is none). */
    static String kind(LightweightNode node) {
        for (LightweightParameter p : node.getAllParameters()) {
            if (p.getName().equals("mlx_comp_line_id")) return node.getTagName() + " line";
        }
        return node.getTagName();
    }

    /** A node's whole content as text: tag, attributes (not the comparison's own "mlx_comp_" marks), value and children. */
    static String content(LightweightNode node) {
        StringBuilder text = new StringBuilder("<").append(node.getTagName());
        for (LightweightParameter p : node.getAllParameters()) {
            if (p.getName().startsWith("mlx_comp_")) continue;
            text.append(' ').append(p.getName()).append("=\"").append(p.getValue()).append('"');
        }
        text.append('>').append(node.getValue());
        for (LightweightNode child : node.getChildren()) {
            text.append(content(child));
        }
        return text.append("</>").toString();
    }
}
