// Stand-in for the XML comparison host's part dispatcher (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.IgnoreCasePartMatcher;
import com.mathworks.comparisons.opc.PartComparisonSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Pairs the parts of the two sides and makes a comparison of each pair that is handled. */
public class PartComparisonDispatcher {
    private final IgnoreCasePartMatcher matcher;
    private final DefaultPartComparisonFactory factory;

    public PartComparisonDispatcher(IgnoreCasePartMatcher matcher, DefaultPartComparisonFactory factory) {
        this.matcher = matcher;
        this.factory = factory;
    }

    public Collection<PartComparison> matchParts(Collection<PartComparisonSource> leftParts, Collection<PartComparisonSource> rightParts) {
        List<PartComparisonSource> unmatchedRight = new ArrayList<PartComparisonSource>(rightParts);
        Collection<PartComparison> result = new ArrayList<PartComparison>();
        for (PartComparisonSource left : leftParts) {
            PartComparisonSource partner = null;
            for (PartComparisonSource right : unmatchedRight) {
                if (matcher.matches(left.getPart(), right.getPart())) {
                    partner = right;
                    break;
                }
            }
            unmatchedRight.remove(partner);
            addIfHandled(result, factory.create(left, partner));
        }
        for (PartComparisonSource right : unmatchedRight) {
            addIfHandled(result, factory.create(null, right));
        }
        return result;
    }

    private static void addIfHandled(Collection<PartComparison> result, PartComparison comparison) {
        if (comparison != null) {
            result.add(comparison);
        }
    }
}
