// Stand-in for the XML comparison host's difference checker (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;

public class XMLComparisonDifferenceChecker implements DifferenceChecker {
    @Override
    public boolean isDifference(TwoSourceDifference<?> difference) {
        return !difference.isIdentical();
    }
}
