// Stand-in for the XML comparison host's difference generator (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One difference per node pair and per unpaired node below the trees' roots, in document order: a pair is identical when
 * both nodes have the same content; a node without partner is a deletion (left) or insertion (right).
 */
public class TwoOPCDifferenceGenerator {
    private final OPCComparisonAssembly assembly;

    public TwoOPCDifferenceGenerator(OPCComparisonAssembly assembly) {
        this.assembly = assembly;
    }

    public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> generateDifferences() {
        Map<LightweightNode, LightweightNode> partners = assembly.getPartners();
        Map<LightweightNode, Boolean> rightPaired = new IdentityHashMap<LightweightNode, Boolean>();
        for (LightweightNode right : partners.values()) {
            rightPaired.put(right, Boolean.TRUE);
        }
        List<TwoSourceDifference<LightweightNode>> result = new ArrayList<TwoSourceDifference<LightweightNode>>();
        // The trees' roots only hold the parts: the differences start at the parts' nodes.
        walkChildren(assembly.getLeftTree().getRoot(), assembly.getRightTree().getRoot(), partners, rightPaired, result);
        return new DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>(result);
    }

    private static void walk(LightweightNode left, LightweightNode right, Map<LightweightNode, LightweightNode> partners, Map<LightweightNode, Boolean> rightPaired, List<TwoSourceDifference<LightweightNode>> result) {
        result.add(new TwoSourceDifference<LightweightNode>(left, right, NodeMatcher.content(left).equals(NodeMatcher.content(right))));
        walkChildren(left, right, partners, rightPaired, result);
    }

    private static void walkChildren(LightweightNode left, LightweightNode right, Map<LightweightNode, LightweightNode> partners, Map<LightweightNode, Boolean> rightPaired, List<TwoSourceDifference<LightweightNode>> result) {
        for (LightweightNode child : left.getChildren()) {
            LightweightNode partner = partners.get(child);
            if (partner != null) {
                walk(child, partner, partners, rightPaired, result);
            } else {
                addOneSided(child, true, result);
            }
        }
        for (LightweightNode child : right.getChildren()) {
            if (!rightPaired.containsKey(child)) {
                addOneSided(child, false, result);
            }
        }
    }

    private static void addOneSided(LightweightNode node, boolean left, List<TwoSourceDifference<LightweightNode>> result) {
        result.add(left ? new TwoSourceDifference<LightweightNode>(node, null, false) : new TwoSourceDifference<LightweightNode>(null, node, false));
        for (LightweightNode child : node.getChildren()) {
            addOneSided(child, left, result);
        }
    }
}
