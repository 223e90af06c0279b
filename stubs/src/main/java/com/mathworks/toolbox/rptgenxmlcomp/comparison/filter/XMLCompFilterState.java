// Stand-in for the XML comparison host's filter state (com.mathworks.toolbox.rptgenxmlcomp.comparison.filter), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

/** No filter on. */
public class XMLCompFilterState implements XMLComparisonFilterState {
}
