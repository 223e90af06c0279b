// Stand-in for the XML comparison host's comparison status (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

public enum XMLComparisonStatus {
    READY, COMPARING
}
