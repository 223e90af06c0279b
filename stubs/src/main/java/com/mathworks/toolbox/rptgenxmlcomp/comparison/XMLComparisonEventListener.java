// Stand-in for the XML comparison host's comparison listener (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

public interface XMLComparisonEventListener {
    void comparisonStarted();

    void comparisonFinished();
}
