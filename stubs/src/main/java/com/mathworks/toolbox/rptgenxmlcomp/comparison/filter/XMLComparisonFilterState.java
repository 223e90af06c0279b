// Stand-in for the XML comparison host's filter state (com.mathworks.toolbox.rptgenxmlcomp.comparison.filter), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

/** The filters that hide kinds of differences. */
public interface XMLComparisonFilterState {
}
