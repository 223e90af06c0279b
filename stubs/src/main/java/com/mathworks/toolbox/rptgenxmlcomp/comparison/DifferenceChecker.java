// Stand-in for the XML comparison host's difference checker (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;

/** Whether a difference is a change. */
public interface DifferenceChecker {
    boolean isDifference(TwoSourceDifference<?> difference);
}
