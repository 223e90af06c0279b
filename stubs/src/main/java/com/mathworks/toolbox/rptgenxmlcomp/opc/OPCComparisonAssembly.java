// Stand-in for the XML comparison host's package comparison (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.util.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Compares the matched parts of two packages: reads each side's parts into node trees (under one
 * root per side) and pairs their nodes; the pairs become the differences.
 */
public class OPCComparisonAssembly implements Disposable {
    private final Collection<PartComparison> partComparisons;
    private Tree leftTree;
    private Tree rightTree;
    private final Map<LightweightNode, LightweightNode> partners = new IdentityHashMap<LightweightNode, LightweightNode>();

    public OPCComparisonAssembly(CustomizationHandler<TwoSourceDifference<LightweightNode>> handler, Collection<PartComparison> partComparisons, ComparisonParameterSet parameterSet, ComparisonSource leftSource, ComparisonSource rightSource, ComparisonServiceSet comparisonServiceSet) {
        this.partComparisons = new ArrayList<PartComparison>(partComparisons);
    }

    /** Reads the parts of both sides into their trees. */
    public void performSubComparisons() throws ComparisonException {
        LightweightNode leftRoot = new LightweightNode("", "");
        LightweightNode rightRoot = new LightweightNode("", "");
        try {
            for (PartComparison part : partComparisons) {
                LightweightNode left = part.createTree(part.getLeft(), com.mathworks.comparisons.util.Side.LEFT);
                LightweightNode right = part.createTree(part.getRight(), com.mathworks.comparisons.util.Side.RIGHT);
                if (left != null) {
                    leftRoot.addChild(left);
                }
                if (right != null) {
                    rightRoot.addChild(right);
                }
            }
        } catch (IOException e) {
            throw new ComparisonException(e);
        }
        leftTree = new Tree(leftRoot);
        rightTree = new Tree(rightRoot);
    }

    /** Pairs the nodes of the two trees. */
    public void buildResults() {
        partners.clear();
        NodeMatcher.match(leftTree.getRoot(), rightTree.getRoot(), partners);
    }

    Map<LightweightNode, LightweightNode> getPartners() {
        return partners;
    }

    public Tree getLeftTree() { return leftTree; }

    public Tree getRightTree() { return rightTree; }

    public PartnerIDRetriever getRetriever() {
        return new PartnerIDRetriever() {
            @Override
            public LightweightNode getPartner(LightweightNode node) {
                for (Map.Entry<LightweightNode, LightweightNode> pair : partners.entrySet()) {
                    if (pair.getKey() == node) {
                        return pair.getValue();
                    }
                    if (pair.getValue() == node) {
                        return pair.getKey();
                    }
                }
                return null;
            }
        };
    }

    /** The data types of the compared parts (none beyond the comparison's own). */
    public Collection<Object> getDataTypes() {
        return new ArrayList<Object>();
    }

    public void reset() {
        partners.clear();
    }

    @Override
    public void dispose() {
        partners.clear();
    }
}
