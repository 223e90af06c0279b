// Stand-in for the XML comparison host's comparison algorithm (com.mathworks.toolbox.rptgenxmlcomp.comparison.client), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

/** The algorithm that compares two XML documents. */
public interface ComparisonAlgorithm {
}
